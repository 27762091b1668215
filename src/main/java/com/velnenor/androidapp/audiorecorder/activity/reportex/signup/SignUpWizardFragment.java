/*
 * Four-page onboarding shown in a ViewPager, with four dot indicators and a skip button.
 * onViewCreated wires the pager to SignUpWizardPagerAdapter and restores the page that
 * onSaveInstanceState stored. onPageSelected keeps the highlighted dot and mCurrentPage in step.
 * The skip button calls SignUpWizardActivity.closeWizard, so this fragment is meant to be hosted
 * by that activity.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Sign Up wizard for the ReportEx login
 */
public class SignUpWizardFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String TAG = "SignUpWizardFragment";
    private static final String CURRENT_PAGE_KEY = "current_page_signup_wizard";
    /**
     * PAGE_1 to PAGE_4 are the pager positions 0 to 3. They must match the adapter order and the
     * four dot views.
     */
    private static final int PAGE_1 = 0;
    private static final int PAGE_2 = PAGE_1 + 1;
    private static final int PAGE_3 = PAGE_2 + 1;
    private static final int PAGE_4 = PAGE_3 + 1;
    private static final int LAST_PAGE = PAGE_4;
    private ViewPager mPager;
    /**
     * Index of the page whose dot is currently lit. It starts at 0, is saved under
     * CURRENT_PAGE_KEY, and tells onPageSelected which dot to dim.
     */
    private int mCurrentPage;

    private ViewHolder mHolder;

    /**
     * @param activity Create and show the SignUpWizardFragment. Does nothing if the wizard already is displayed.
     */
    public static void startFragment(FragmentActivity activity) {
        // A fragment already present under TAG means the wizard is showing. Otherwise this one
        // replaces whatever fills the content view.
        if (activity.getFragmentManager().findFragmentByTag(TAG) == null) {
            SignUpWizardFragment fragment = new SignUpWizardFragment();
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, TAG).commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_wizard, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_PAGE_KEY, mCurrentPage);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int position;
        // A fresh view opens on the first page. A recreated one reopens on the page saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            position = PAGE_1;
        } else {
            position = savedInstanceState.getInt(CURRENT_PAGE_KEY);
        }
        mHolder = new ViewHolder(view);
        mPager = (ViewPager) view.findViewById(R.id.wizard_pager);
        SignUpWizardPagerAdapter adapter = new SignUpWizardPagerAdapter(getActivity(), getChildFragmentManager());
        mPager.setAdapter(adapter);
        // The listener is attached before setCurrentItem, so any selection callback from restoring
        // the page also updates the dots and mCurrentPage.
        mPager.addOnPageChangeListener(this);
        mPager.setCurrentItem(position);
        mHolder.skipButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view references so the destroyed fragment keeps no views alive.
        mPager = null;
        mHolder = null;
    }

    @Override
    public void onPageSelected(final int position) {
        // Lights the new dot, dims the previous one, then records the new page. Example: moving
        // from index 1 to 2 enables dot3, disables dot2 and sets mCurrentPage to 2.
        enableNavigationItem(position, true);
        enableNavigationItem(mCurrentPage, false);
        mCurrentPage = position;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_button:
                SignUpWizardActivity activity = (SignUpWizardActivity) getActivity();
                if (activity != null) {
                    activity.closeWizard();
                }
                break;
        }
    }

    private void enableNavigationItem(final int position, boolean enabled) {
        ImageView item;
        switch (position) {
            // default falls through to PAGE_1, so an unexpected index maps to the first dot and
            // item is always assigned.
            default:
            case PAGE_1:
                item = mHolder.dot1;
                break;
            case PAGE_2:
                item = mHolder.dot2;
                break;
            case PAGE_3:
                item = mHolder.dot3;
                break;
            case PAGE_4:
                item = mHolder.dot4;
                break;
        }
        int drawable;
        if (enabled) {
            drawable = R.drawable.wizard_nav_enabled;
        } else{
            drawable = R.drawable.wizard_nav_disabled;
        }
        item.setImageResource(drawable);
    }

    private boolean isLastPage(final int position) {
        return position == LAST_PAGE;
    }

    //---------------------------------------------------------
    //        Stub methods for unused listener methods
    //---------------------------------------------------------

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    //---------------------------------------------------------
    //                       ViewHolder
    //---------------------------------------------------------

    public class ViewHolder {
        private final Button skipButton;
        private final ImageView dot1;
        private final ImageView dot2;
        private final ImageView dot3;
        private final ImageView dot4;

        /**
         * Looks up the skip button and the four dots once per created view.
         */
        private ViewHolder(View view) {
            skipButton = (Button) view.findViewById(R.id.skip_button);
            dot1 = (ImageView) view.findViewById(R.id.imageView1);
            dot2 = (ImageView) view.findViewById(R.id.imageView2);
            dot3 = (ImageView) view.findViewById(R.id.imageView3);
            dot4 = (ImageView) view.findViewById(R.id.imageView4);
        }
    }
}
