/*
 * Supplies the usage tips pager with a fixed number of pages, creating a fresh UsageTipsFragment
 * for each position it is asked for.
 */
package com.velnenor.androidapp.audiorecorder.activity.usagetips;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class UsageTipsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must not exceed the length of the title and description arrays that UsageTipsFragment
     * indexes by position.
     */
    public static final int NUM_PAGES = 2;

    public UsageTipsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return UsageTipsFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

}
