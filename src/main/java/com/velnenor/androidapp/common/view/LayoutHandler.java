/*
 * Base ScrollListener that stores the scroll view's measured width and height and does nothing for
 * any other callback. All four scroll limits are 0, so a ScrollHandler using it cannot move the
 * view. Subclasses override the limits and callbacks they need. measure must run before the size
 * getters return anything but 0.
 */
package com.velnenor.androidapp.common.view;

import android.view.View;
import android.widget.Scroller;

import com.velnenor.androidapp.common.view.scroll.ScrollView;

public class LayoutHandler implements ScrollListener {

    private final ScrollView mView;
    private int mWidth;
    private int mHeight;

    public LayoutHandler(ScrollView view) {
        mView = view;
    }

    public void measure() {
        mWidth = mView.getMeasuredWidth();
        mHeight = mView.getMeasuredHeight();
    }

    @Override
    public void layout(boolean changed) {
    }

    @Override
    public void computeScroll() {
    }

    @Override
    public void onScrollStateChanged(View view, ScrollState scrollState) {
    }

    @Override
    public void onLongPress(float x, float y) {
    }

    @Override
    public void onSingleTap(Scroller scroller, float x, float y) {
    }

    @Override
    public void onFling(Scroller scroller) {
    }

    @Override
    public void onUp(Scroller scroller) {
    }

    @Override
    public int getScrollXMin() {
        return 0;
    }

    @Override
    public int getScrollXMax() {
        return 0;
    }

    @Override
    public int getScrollYMin() {
        return 0;
    }

    @Override
    public int getScrollYMax() {
        return 0;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getCenterX() {
        // Integer division: a width of 101 gives a center of 50.
        return mWidth / 2;
    }

    public int getCenterY() {
        return mHeight / 2;
    }

}
