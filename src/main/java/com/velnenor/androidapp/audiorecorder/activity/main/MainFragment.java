/*
 * Hosts the app's tabbed top-level screen: a ViewPager fed by a SlidingTabAdapter with recorder
 * and recordings pages, plus a transcripts page added only when the transcription model returns at
 * least one transcript or the reportex setting is on. onViewCreated builds the tabs first and then
 * picks the starting tab, in that order, because tab selection needs the adapter in place.
 * onPageSelected keeps mCurTab in step with the pager and reports a screen view, and
 * onSaveInstanceState writes mCurTab to both the bundle and the activity intent. Each onResume
 * posts a task that re-checks the transcripts condition and adds or removes the third tab to
 * match.
 */
package com.velnenor.androidapp.audiorecorder.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.tablayouthelper.TabLayoutHelper;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderFragment;
import com.velnenor.androidapp.audiorecorder.activity.recordings.RecordingsFragment;
import com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptsFragment;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.common.activity.SlidingTabAdapter;

/**
 * Top level Fragment for the application.
 */
public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Tag used by show() and by SplashScreenFragment to find an already added instance in the
     * fragment manager.
     */
    public static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Key shared by the saved-state bundle and the activity intent extra; a missing value reads as
     * -1, which means "pick a default tab".
     */
    public static final String EXTRA_CURRENT_TAB = "EXTRA_CURRENT_TAB";

    /**
     * Tab indices follow the order in which setupTabs adds pages: recorder 0, recordings 1,
     * transcripts 2 when present.
     */
    public static final int RECORD_TAB = 0;

    public static final int RECORDINGS_TAB = 1;

    public static final int TRANSCIPTS_TAB = 2;

    private ViewPager mViewPager;

    private SlidingTabAdapter mPagerAdapter;

    /**
     * Index of the last selected page, written by onPageSelected and read back only by
     * onSaveInstanceState.
     */
    private int mCurTab;

    private TabLayoutHelper tabLayoutHelper;

    public static void show(FragmentManager fragmentManager) {
        // Adds only when nothing is registered under TAG, so repeated calls do not stack a second
        // MainFragment in R.id.fragment.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            MainFragment fragment = new MainFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment,
                            fragment, TAG)
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before setupTabs and recoverSelectedTab, which both work on this pager.
        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        setupTabs(view);
        recoverSelectedTab(savedInstanceState);

        AuReApp.getAnalyticsManager().sendScreenView(ApplicationScreen.RECORDER);
    }

    private void setupTabs(View view) {
        mPagerAdapter = new SlidingTabAdapter(getActivity(), mViewPager);
        mPagerAdapter.addTab(getString(R.string.AURE_TAB_TITLE_RECORDER), RecorderFragment.class,
                null);
        mPagerAdapter.addTab(getString(R.string.AURE_TAB_TITLE_RECORDINGS),
                RecordingsFragment.class, null);
        // Try-with-resources closes the cursor after the check and skips close when it is null;
        // moveToFirst is true only when at least one row exists.
        try (Cursor cursor = AuReApp.getModel().getTranscriptionModel().getTranscripts()) {
            if ((cursor != null && cursor.moveToFirst()) ||
                    AuReApp.getModel().getSettingsModel().getReportexEnabled()) {
                mPagerAdapter.addTab(getString(R.string.AURE_TAB_TITLE_TRANSCRIPTS),
                        TranscriptsFragment.class, null);
            }
        }
        // Removing earlier listeners before re-adding this one leaves the fragment registered
        // once, so each page change is reported once.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayoutHelper = new TabLayoutHelper(tabLayout, mViewPager);
        tabLayoutHelper.setAutoAdjustTabModeEnabled(true);
    }

    /**
     * Precedence: the saved bundle on re-creation, otherwise the intent extra; -1 from either
     * falls back to player state. Example: no bundle, no extra, player status not STOPPED, giving
     * curTab 1 (recordings).
     */
    private void recoverSelectedTab(Bundle savedInstanceState) {
        // Recover current tab
        int curTab;
        if (savedInstanceState == null) {
            curTab = getActivity().getIntent().getIntExtra(EXTRA_CURRENT_TAB, -1);
        } else {
            curTab = savedInstanceState.getInt(EXTRA_CURRENT_TAB, -1);
        }

        // If current tab not given in intent
        if (curTab == -1) {
            // If player is playing then set current tab to recordings
            PlayerStatus status = AuReApp.getModel().getPlayerModel().getPlayerInfo().getStatus();
            if (status != PlayerStatus.STOPPED) {
                curTab = RECORDINGS_TAB;
            } else {
                curTab = RECORD_TAB;
            }
        }

        // With a pager, setCurrentItem moves to the tab and reports through onPageSelected;
        // without one the index is only kept in mCurTab.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(curTab);
        } else {
            mCurTab = curTab;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also writing it into the intent lets a later creation with no bundle still restore this
        // tab, since recoverSelectedTab reads the intent extra in that case.
        outState.putInt(EXTRA_CURRENT_TAB, mCurTab);

        Intent intent = getActivity().getIntent();
        intent.putExtra(EXTRA_CURRENT_TAB, mCurTab);

        getActivity().setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the adapter also makes the runnable posted in onResume skip its work if it runs
        // after destruction.
        if (mPagerAdapter != null) {
            mPagerAdapter.onDestroy();
            mPagerAdapter = null;
        }

        mViewPager = null;
    }

    /**
     * Switches to the specified tab.
     * @param tabIndex Index of the tab to switch to
     */
    public void changeTab(int tabIndex) {
        // No-op before the view exists or after onDestroy; the tab strip is moved too, with offset
        // 0, so it shows the same position as the pager.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(tabIndex);
            tabLayoutHelper.getTabLayout().setScrollPosition(tabIndex, 0, false);
        }
    }

    /**
     * Maps a page index to an analytics screen by the type of the adapter's fragment; any page
     * that is neither recorder nor recordings counts as transcripts.
     */
    private ApplicationScreen getApplicationScreen(int index) {
        Fragment fragment = mPagerAdapter.getItem(index);
        if (fragment instanceof RecorderFragment) {
            return ApplicationScreen.RECORDER;
        } else if (fragment instanceof RecordingsFragment) {
            return ApplicationScreen.RECORDINGS;
        } else {
            return ApplicationScreen.TRANSCRIPTS;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        ApplicationScreen screen = getApplicationScreen(position);
        AuReApp.getAnalyticsManager().sendScreenView(screen);
        // Stored after the screen view is sent, so mCurTab always names the page most recently
        // reported.
        mCurTab = position;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update the tabs once the main thread has finished its pending work,
        // so the child fragments have been resumed first.

        // STEP 1: Create new Handler
        Handler handler = new Handler();

        // STEP 2: Create instance of Runnable
        Runnable delayedTabUpdateRunnable = new Runnable() {
            public void run() {
                // STEP 3: Execute
                if (mPagerAdapter != null) {
                    try (Cursor cursor = AuReApp.getModel().getTranscriptionModel()
                            .getTranscripts()) {
                        boolean hasTranscripts = cursor != null && cursor.moveToFirst();
                        boolean reportexEnabled = AuReApp.getModel().getSettingsModel()
                                .getReportexEnabled();
                        int tabCount = mPagerAdapter.getCount();
                        // Should transcript page be shown? If not remove it
                        if ((hasTranscripts || reportexEnabled) && tabCount == 2) {
                            mPagerAdapter.addTab(getString(R.string.AURE_TAB_TITLE_TRANSCRIPTS),
                                    TranscriptsFragment.class, null);
                        } else if (!hasTranscripts && !reportexEnabled && tabCount == 3) {
                            // First check if the currently selected tab is Transcripts
                            // as it will be removed
                            if (mViewPager.getCurrentItem() == TRANSCIPTS_TAB) {
                                // Change the focus from the tab by forcing it to switch
                                changeTab(RECORD_TAB);
                            }
                            // Leaving the transcripts page first keeps the pager off the page
                            // being removed; removeLastTab drops transcripts because it is always
                            // added last.
                            if (mPagerAdapter.getCount() > 0) {
                                mPagerAdapter.removeLastTab();
                            }
                        }
                    }
                    // Refreshes the tab views after any change to the number of pages.
                    tabLayoutHelper.updateAllTabs();
                }
            }
        };

        // STEP 4: Run delayedTabUpdateRunnable after all UI work of main thread has
        // been done i.e. resumed fragment etc.
        handler.post(delayedTabUpdateRunnable);
    }
}
