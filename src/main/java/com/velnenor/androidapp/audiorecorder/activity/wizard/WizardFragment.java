/*
 * Hosts the wizard pager, a finish button and back-key handling over the whole content area.
 * onViewCreated builds the pager from WizardPagerAdapter and restores the page index saved by
 * onSaveInstanceState. onPageSelected keeps mCurrentPage in step and shows the finish button only
 * on the last page. Back steps to the previous page until the first one, and finish stores the
 * wizard flags and replaces the activity with MainActivity.
 */
package com.velnenor.androidapp.audiorecorder.activity.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.common.activity.UIFlow;

/**
 * Reusable fragment that allows to display the wizard. The wizard can be displayed
 * with the call {@link #startFragment(FragmentActivity)}
 */
public class WizardFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        UIFlow.OnBackPressedListener {

    public static final String TAG = "WizardFragment";
    private static final String CURRENT_PAGE_KEY = "current_page";

    /**
     * With a single page, index 0 is both the first and the last page, so both constants hold 0.
     */
    private static final int LAST_PAGE = 0;
    private static final int PAGE_1 = 0;

    private ViewHolder mHolder;
    private ViewPager mPager;
    private int mCurrentPage;

    /**
     * Starts the wizard in the activity provided. If the wizard is already in the stack
     * it won't be started.
     * @param activity
     */
    public static void startFragment(FragmentActivity activity) {
        // replace removes any fragments currently in android.R.id.content before adding the
        // wizard, so the wizard takes over the whole screen.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(WizardFragment.TAG);
        if (fragment == null) {
            transaction.replace(android.R.id.content, new WizardFragment(), WizardFragment.TAG);
            // commitAllowingStateLoss does not throw when called after the activity has saved its
            // state, at the cost that the transaction may be lost if the activity is later
            // restored.
            transaction.commitAllowingStateLoss();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mCurrentPage changes only in onPageSelected, so it holds the last page selected.
        outState.putInt(CURRENT_PAGE_KEY, mCurrentPage);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int page = 0;
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing, which falls back to the first page.
            page = savedInstanceState.getInt(CURRENT_PAGE_KEY);
        }
        mHolder = new ViewHolder(view);

        mPager = (ViewPager)view.findViewById(R.id.wizard_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        WizardPagerAdapter pageAdapter = new WizardPagerAdapter(getActivity(), getChildFragmentManager());
        mPager.setAdapter(pageAdapter);
        mPager.addOnPageChangeListener(this);
        mPager.setCurrentItem(page);

        mHolder.finishButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the references lets the views be collected once the fragment is destroyed.
        mPager = null;
        mHolder = null;
    }

    @Override
    public boolean onBackPressed() {
        boolean interceptEvent = true;
        // Returning false on the first page lets the caller handle back normally. On any later
        // page the pager moves back one, for example from page 2 to page 1, and the event is
        // consumed.
        if (mPager.getCurrentItem() == PAGE_1) {
            interceptEvent = false;
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }

        return interceptEvent;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing
    }

    @Override
    public void onPageSelected(int position) {
        boolean isLastPage = isLastPage(position);
        mCurrentPage = position;
        // GONE rather than INVISIBLE, so the button takes up no space on other pages.
        mHolder.finishButton.setVisibility(isLastPage ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_button:
                AuReApp.getModel().getSettingsModel().setShowWizard(false);
                AuReApp.getModel().getSettingsModel().setWizardWasDisplayed(true);

                // The flags are saved in every case, but MainActivity is started and this activity
                // finished only while the fragment is resumed, which also means getActivity
                // returns an attached activity.
                if (isResumed()) {
                    Activity activity = getActivity();
                    MainActivity.startActivity(activity);
                    activity.finish();
                }
                break;
        }
    }

    private boolean isLastPage(int position) {
        return position == LAST_PAGE;
    }

    public class ViewHolder {
        private final Button finishButton;

        private ViewHolder(View view) {
            finishButton = (Button) view.findViewById(R.id.finish_button);
        }
    }

}
