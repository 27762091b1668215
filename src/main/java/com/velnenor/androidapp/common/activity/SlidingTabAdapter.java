package com.velnenor.androidapp.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.R;
import com.velnenor.androidapp.common.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for creating a sliding tab UI.
 */
public class SlidingTabAdapter extends FragmentStatePagerAdapter
        implements SlidingTabLayout.TabColorizer {

    private Fragment[] mFragments;
    private final List<TabInfo> mTabs;
    private final ViewPager mViewPager;
    private final Context mContext;
    private int mDefaultIndicatorColor;

    /**
     * Sets the specified view pager to be used for the sliding tabs.
     * This also creates the view pager adapter to the view pager.
     *
     * @param activity the parent activity.
     * @param pager the view pager used in the activity layout.
     */
    public SlidingTabAdapter(FragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        // The application context outlives the activity, so holding it here does not keep the
        // activity alive.
        mContext = activity.getApplicationContext();
        // Fragments are cached for at most 3 tabs.
        mFragments = new Fragment[3];
        mTabs = new ArrayList<>(3);
        mViewPager = pager;
        // The adapter attaches itself to the pager during construction, before any tab has been
        // added; getCount is 0 until addTab.
        mViewPager.setAdapter(this);
        // Read once here; tabs added later with the short addTab use whatever color is current at
        // that time.
        mDefaultIndicatorColor =
                mContext.getResources().getColor(R.color.default_selected_tab_indicator);
    }

    /**
     * Add tab with tab title, a class for the fragment to be shown and arguments for that
     * fragment.
     * The tab color will be set to the default color for selected tab.
     *
     * @param tabTitle title of the created tab.
     * @param clazz the {@link Class} of the fragment to be shown.
     * @param args arguments to be passed to the fragment.
     */
    public void addTab(String tabTitle, Class<? extends Fragment> clazz, Bundle args) {
        addTab(tabTitle, mDefaultIndicatorColor, clazz, args);
    }

    /**
     * Add tab with tab title, a class for the fragment to be shown, the color for the
     * underline indicator of the tab and arguments for that fragment.
     *
     * @param tabTitle title of the created tab.
     * @param indicatorColor color that will be shown below the tab name when selected.
     * @param clazz the {@link Class} of the fragment to be shown.
     * @param args arguments to be passed to the fragment.
     */
    public void addTab(String tabTitle, int indicatorColor, Class<? extends Fragment> clazz,
                       Bundle args) {
        final TabInfo info = new TabInfo(tabTitle, indicatorColor, clazz, args);
        mTabs.add(info);
        notifyDataSetChanged();
    }

    /**
     * Remove the last tab added to the list of tabs and clear its entry in the fragment
     * array.
     */
    public void removeLastTab() {
        // Throws on an empty tab list. The cleared cache slot is the removed tab's position, if
        // that position is cached at all.
        mTabs.remove(mTabs.size()-1);
        if (mTabs.size() < mFragments.length) {
            mFragments[mTabs.size()] = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Set default indicator color for the tab. This is the color which will be shown as
     * underline when the page is set to the tab.
     *
     * @param color color value to be set as indicator color.
     */
    public void setDefaultIndicatorColor(int color) {
        mDefaultIndicatorColor = color;
    }

    /**
     * Get the fragment of the tab at the given position, creating it if it is not cached.
     *
     * @param position position of the fragment in the array.
     * @return {@link Fragment} of the tab at the given position.
     */
    @Override
    public Fragment getItem(int position) {
        // A position past the array is not cached but still needs a TabInfo; mTabs.get throws if
        // the position is past the tab count.
        Fragment fragment = position < mFragments.length? mFragments[position] : null;

        if (fragment == null) {
            final TabInfo info = mTabs.get(position);
            // Fragments are built by class name with the stored Bundle, so each tab class needs a
            // public no-argument constructor.
            fragment = Fragment.instantiate(mContext, info.clazz.getName(), info.args);
            if (position < mFragments.length) {
                mFragments[position] = fragment;
            } else {
                Log.get().e("Tried to get a tab with index >= mFragments.length: " + position);
            }
        }

        return fragment;
    }

    /**
     * Return the number of tabs set in the adapter.
     *
     * @return number of tabs.
     */
    @Override
    public int getCount() {
        return mTabs.size();
    }

    /**
     * Get the title of the page in the tab.
     *
     * @param position page position in the tab.
     * @return {@link CharSequence} of the tab title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).tabTitle;
    }

    /**
     * Set the fragment array to null.
     */
    public void onDestroy() {
        // After this, getItem throws on the null array, so the adapter must not be used again.
        mFragments = null;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    @Override
    public int getIndicatorColor(int position) {
        return mTabs.get(position).indicatorColor;
    }

    /**
     * Class for holding necessary information for the tab.
     */
    private static final class TabInfo {
        private final Class<? extends Fragment> clazz;
        private final Bundle args;
        private final String tabTitle;
        private final int indicatorColor;

        TabInfo(String tabTitle, int indicatorColor, Class<? extends Fragment> clazz, Bundle args) {
            this.clazz = clazz;
            this.args = args;
            this.tabTitle = tabTitle;
            this.indicatorColor = indicatorColor;
        }
    }
}
