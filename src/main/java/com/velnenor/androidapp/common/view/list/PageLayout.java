/*
 * Places items one view width apart and snaps scrolling to whole pages. layout() must run first,
 * since it sets the page distance that every other method multiplies or divides by. onScroll
 * derives the selected page from the scroll offset, and onUp and onFling then animate to that page
 * or a neighbour, while both scroll limits equal the selected page's offset.
 */
package com.velnenor.androidapp.common.view.list;

import android.widget.Scroller;

/**
 * FullScreenLayout.  Each item fits to the screen size.
 */
public class PageLayout extends ListLayout {

    private int mDistance;

    @Override
    public void layout() {
        mDistance = getWidth();
    }

    @Override
    public int getScrollX(int position) {
        mSelectedPos = checkPosition(position);
        return checkScrollX(mSelectedPos * mDistance);
    }

    @Override
    public void onScroll() {
        // Rounds to the nearest page: with a 900 px page, scrollX 1400 gives 1.56, so page 2.
        mSelectedPos = checkPosition(Math.round((float) getScrollX() / mDistance));
    }

    @Override
    public int getScrollXMin() {
        return mSelectedPos * mDistance;
    }

    @Override
    public int getScrollXMax() {
        return mSelectedPos * mDistance;
    }

    @Override
    public int getFirstVisibleItem() {
        return checkPosition(mSelectedPos - 1);
    }

    @Override
    public int getLastVisibleItem() {
        return checkPosition(mSelectedPos + 1);
    }

    @Override
    public void onUp(Scroller scroller) {
        int startX = getScrollX();
        int finalX = mSelectedPos * mDistance;
        int dx = finalX - startX;
        if (dx != 0) {
            scroller.startScroll(startX, 0, dx, 0);
        }
    }

    @Override
    public void onFling(Scroller scroller) {
        int startX = getScrollX();
        int finalX = scroller.getFinalX();
        // A fling moves at most one page, and only when it would travel more than a third of a
        // page; from 1800 toward 2200 is 400 > 300, so it targets page 3.
        if (Math.abs(finalX - startX) > mDistance / 3) {
            int tmp;
            if (finalX > startX) {
                tmp = checkPosition(mSelectedPos + 1);
            } else {
                tmp = checkPosition(mSelectedPos - 1);
            }
            finalX = tmp * mDistance;
            int dx = finalX - startX;
            scroller.startScroll(startX, 0, dx, 0);
        } else {
            int dx = mSelectedPos * mDistance - startX;
            scroller.startScroll(startX, 0, dx, 0);
        }
    }

    @Override
    protected float getTranslationX(int index, int scrollX, int viewWidth) {
        return getCenterX() + index * mDistance;
    }

    @Override
    protected float getTranslationY(int index, int scrollX, int viewWidth) {
        return getCenterY();
    }
}
