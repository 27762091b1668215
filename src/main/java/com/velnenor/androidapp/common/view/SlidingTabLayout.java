/*
 * Gives a horizontal scroll container that shows no scroll bar and stretches its content to the
 * viewport, and declares the TabColorizer callback that maps a tab position to an indicator
 * colour.
 */
package com.velnenor.androidapp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling container for the tabs of a view pager.
 * <p>
 * It defines the {@link TabColorizer} contract through which a pager adapter, such as
 * {@link com.velnenor.androidapp.common.activity.SlidingTabAdapter}, tells the colour of the
 * indicator under each tab. The app's screens draw their tab row with the design library's
 * TabLayout, so this view itself adds no tabs.
 * </p>
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the indicator shown under the selected tab.
     */
    public interface TabColorizer {

        /**
         * @param position the position of the tab
         * @return the colour of the indicator under the tab at the given position
         */
        int getIndicatorColor(int position);
    }

    /**
     * Every constructor chains down to the three-argument one, so the scroll setup there runs
     * whether the view is built in code or inflated from a layout.
     */
    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        // A defStyle of 0 reads no default style attribute from the theme.
        super(context, attrs, defStyle);
        // The strip never shows a scroll bar, and it fills the viewport when the tabs are
        // narrower than the screen.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
    }
}
