/*
 * Draws every item at the same centre point, so only drawing order tells them apart, and each
 * scroll brings the selected view to the front. The window reported as visible runs from four
 * items before the selected one to seven after it.
 */
package com.velnenor.androidapp.common.view.list;

import android.view.View;

/**
 * A list layout implementation like a stack of cards.
 */
public class StackLayout extends ListLayout {

    @Override
    public void layout() {
        // nothing to do.
    }

    @Override
    public void onScroll() {
        View view = getSelectedView();
        if (view != null) {
            view.bringToFront();
        }
    }

    @Override
    public int getFirstVisibleItem() {
        return checkPosition(mSelectedPos - 4);
    }

    @Override
    public int getLastVisibleItem() {
        return checkPosition(mSelectedPos + 7);
    }

    @Override
    protected float getTranslationX(int index, int scrollX, int viewWidth) {
        return getCenterX();
    }

    @Override
    protected float getTranslationY(int index, int scrollX, int viewWidth) {
        return getCenterY();
    }

}
