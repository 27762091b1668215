/*
 * Stand-in for the TabLayoutHelper library (com.h6ah4i.android.tablayouthelper), which is not
 * served here: joins a support TabLayout to a ViewPager and, when asked, switches the tab mode
 * between fixed (the tabs fit and share the width) and scrollable (they do not fit).
 */
package com.h6ah4i.android.tablayouthelper;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps a {@link TabLayout} in step with a {@link ViewPager} and can adjust its tab mode to the
 * room the tabs need.
 */
public class TabLayoutHelper {

    private final TabLayout mTabLayout;

    private final ViewPager mViewPager;

    private boolean mAutoAdjustTabMode;

    private final View.OnLayoutChangeListener mLayoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The mode is changed after this layout pass, not inside it.
                    mTabLayout.post(mAdjustTabModeRunnable);
                }
            };

    private final Runnable mAdjustTabModeRunnable = new Runnable() {
        @Override
        public void run() {
            adjustTabMode();
        }
    };

    /**
     * Sets the tab layout up with the pager: one tab per page titled by the pager adapter's page
     * titles, selection following the pager both ways.
     *
     * @param tabLayout the tab layout.
     * @param viewPager the pager, which has its adapter already.
     */
    public TabLayoutHelper(TabLayout tabLayout, ViewPager viewPager) {
        mTabLayout = tabLayout;
        mViewPager = viewPager;
        mTabLayout.setupWithViewPager(viewPager);
    }

    /**
     * @return the tab layout this helper manages.
     */
    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    /**
     * Turns the automatic tab mode on or off. When on, after every layout of the tab layout the
     * mode becomes fixed with the tabs filling the width if all tabs fit at their natural width,
     * and scrollable otherwise.
     *
     * @param enabled true to adjust the tab mode automatically.
     */
    public void setAutoAdjustTabModeEnabled(boolean enabled) {
        if (mAutoAdjustTabMode == enabled) {
            return;
        }
        mAutoAdjustTabMode = enabled;
        if (enabled) {
            mTabLayout.addOnLayoutChangeListener(mLayoutChangeListener);
            adjustTabMode();
        } else {
            mTabLayout.removeOnLayoutChangeListener(mLayoutChangeListener);
            mTabLayout.removeCallbacks(mAdjustTabModeRunnable);
        }
    }

    /**
     * Rebuilds every tab from the pager adapter (one tab per page, titled by its page title) and
     * selects the tab of the pager's current page. Used after pages were added or removed.
     */
    public void updateAllTabs() {
        PagerAdapter adapter = mViewPager.getAdapter();
        mTabLayout.removeAllTabs();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                mTabLayout.addTab(mTabLayout.newTab().setText(adapter.getPageTitle(i)), false);
            }
            int current = mViewPager.getCurrentItem();
            TabLayout.Tab currentTab = current < count ? mTabLayout.getTabAt(current) : null;
            if (currentTab != null) {
                currentTab.select();
            }
        }
        if (mAutoAdjustTabMode) {
            mTabLayout.post(mAdjustTabModeRunnable);
        }
    }

    private void adjustTabMode() {
        if (!mAutoAdjustTabMode) {
            return;
        }
        int available = mTabLayout.getWidth() - mTabLayout.getPaddingLeft()
                - mTabLayout.getPaddingRight();
        if (available <= 0 || mTabLayout.getChildCount() == 0
                || !(mTabLayout.getChildAt(0) instanceof ViewGroup)) {
            // Not laid out yet: the next layout decides.
            return;
        }
        // The first child of a TabLayout is the strip that holds one view per tab.
        ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int needed = 0;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            tabView.measure(unspecified, unspecified);
            needed += tabView.getMeasuredWidth();
        }
        if (needed <= available) {
            if (mTabLayout.getTabMode() != TabLayout.MODE_FIXED
                    || mTabLayout.getTabGravity() != TabLayout.GRAVITY_FILL) {
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            }
        } else if (mTabLayout.getTabMode() != TabLayout.MODE_SCROLLABLE) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }
}
