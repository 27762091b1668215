/*
 * Supplies the four wizard pages to the ViewPager. The constructor creates one instance of each
 * page fragment up front, and getItem hands back the cached instance for a position.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

/**
 *  Adapter for the signup wizard viewpager
 */
public class SignUpWizardPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the four addFragment calls and the four dots in SignUpWizardFragment.
     */
    private static final int NUM_PAGES = 4;
    private final SparseArray<Fragment> mFragments;
    private final Context mContext;

    SignUpWizardPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        // The application context is kept for Fragment.instantiate instead of the activity itself.
        mContext = activity.getApplicationContext();
        mFragments = new SparseArray<>(NUM_PAGES);
        addFragment(0, SignUpWizardPage1Fragment.class);
        addFragment(1, SignUpWizardPage2Fragment.class);
        addFragment(2, SignUpWizardPage3Fragment.class);
        addFragment(3, SignUpWizardPage4Fragment.class);
    }

    private void addFragment(final int position, final Class<? extends Fragment> fragmentClass) {
        Fragment fragment = Fragment.instantiate(mContext, fragmentClass.getName(), null);
        mFragments.put(position, fragment);
    }


    @Override
    public Fragment getItem(int position) {
        // Returns the instance cached in the constructor. A position outside 0 to 3 yields null
        // from the SparseArray.
        return mFragments.get(position);
    }


    @Override
    public int getCount() {
        return NUM_PAGES;
    }

}
