/*
 * Feeds the wizard pager with page fragments that are created once in the constructor and kept in
 * a SparseArray keyed by position, so getItem returns the same instance each time. The only page
 * is WizardStorageFragment at position 0.
 */
package com.velnenor.androidapp.audiorecorder.activity.wizard;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

public class WizardPagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private final SparseArray<Fragment> mFragments;
    private static final int NUM_PAGES = 1;

    public WizardPagerAdapter(FragmentActivity activity, FragmentManager fm) {
        super(fm);
        // Keeping the application context means the adapter holds no reference to the activity
        // itself.
        mContext = activity.getApplicationContext();
        mFragments = new SparseArray<>(NUM_PAGES);
        addFragment(0, WizardStorageFragment.class);
    }

    private void addFragment(int position, Class<? extends Fragment> fragment) {
        Fragment instantiateFragment = Fragment.instantiate(mContext, fragment.getName(), null);
        mFragments.put(position, instantiateFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // A position with no added fragment returns null, so every index below NUM_PAGES needs its
        // own addFragment call in the constructor.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
