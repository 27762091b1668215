/*
 * Callbacks that ScrollHandler uses to let a layout set the scroll limits, react to measure,
 * layout, redraw and state changes, and drive the shared Scroller on tap, fling and release.
 */
package com.velnenor.androidapp.common.view;

import android.view.View;
import android.widget.Scroller;

public interface ScrollListener {
    public enum ScrollState {
        SCROLL_STATE_IDLE,
        SCROLL_STATE_TOUCH_SCROLL,
        SCROLL_STATE_FLING
    }

    public void measure();

    public void layout(boolean changed);

    public void computeScroll();

    public void onScrollStateChanged(View view, ScrollState scrollState);

    public void onLongPress(float x, float y);

    public void onSingleTap(Scroller scroller, float x, float y);

    public void onFling(Scroller scroller);

    public void onUp(Scroller scroller);

    public int getScrollXMin();

    public int getScrollXMax();

    public int getScrollYMin();

    public int getScrollYMax();
}
