/*
 * Lays items out along a sine wave around the scroll position. layout() derives the item spacing
 * and scroll limit from the view width, item count and a resource-defined visible count. Scrolling
 * selects the nearest item and brings it to front, while onUp, onFling and taps snap to whole
 * items. Each item's position and scale come from its offset to the current scroll.
 */
package com.velnenor.androidapp.common.view.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import com.velnenor.androidapp.common.R;

/**
 * A list layout implementation in which child view has a softer transition.
 *
 */
public class WaveLayout extends ListLayout {

    private final int NUM_VISIBLE_ITEMS;

    /**
     * Width of the each item.
     */
    private int mItemWidth;

    /**
     * Y position of the image.
     */
    private int mItemY;

    /**
     * Maximum scroll X.
     */
    private int mScrollXMax;

    public WaveLayout(Context context) {
        Resources res = context.getResources();
        NUM_VISIBLE_ITEMS = res.getInteger(R.integer.wave_layout_items);
    }

    @Override
    public void layout() {
        int count = getItemCount();
        // The cast applies to the widened width before integer division: width 1000 with five
        // visible items gives 1100 / 4 = 275 px per item.
        mItemWidth = (int) (getWidth() * 1.1f) / (NUM_VISIBLE_ITEMS - 1);
        mItemY = (int) (getCenterY() * 0.9f);
        mScrollXMax = 0;
        if (count > 0) {
            mScrollXMax = (count - 1) * mItemWidth;
        }
    }

    @Override
    public int getScrollX(int position) {
        mSelectedPos = checkPosition(position);
        return checkScrollX(mSelectedPos * mItemWidth);
    }

    @Override
    public void onScroll() {
        int position = checkPosition(Math.round((float) getScrollX() / mItemWidth));
        mSelectedPos = position;
        View view = getSelectedView();
        if (view != null) {
            view.bringToFront();
        }
    }

    @Override
    public int getScrollXMax() {
        return mScrollXMax;
    }

    @Override
    public int getFirstVisibleItem() {
        // Integer division, so five visible items give three items on each side of the selected
        // one.
        return checkPosition(mSelectedPos - (NUM_VISIBLE_ITEMS + 1) / 2);
    }

    @Override
    public int getLastVisibleItem() {
        return checkPosition(mSelectedPos + (NUM_VISIBLE_ITEMS + 1) / 2);
    }

    @Override
    public void onUp(Scroller scroller) {
        int startX = getScrollX();
        int finalX = mSelectedPos * mItemWidth;
        int dx = finalX - startX;
        if (dx != 0) {
            scroller.startScroll(startX, 0, dx, 0);
        }
    }

    @Override
    public void onFling(Scroller scroller) {
        int startX = getScrollX();
        int delta = scroller.getFinalX() - startX;
        if (Math.abs(delta) > mItemWidth / 3) {
            // Integer division truncates instead of rounding, so a final X of 700 with 275 px
            // items lands on item 2 at 550.
            int tmp = scroller.getFinalX() / mItemWidth;
            int finalX = checkPosition(tmp) * mItemWidth;
            int dx = finalX - startX;
            scroller.startScroll(startX, 0, dx, 0);
        } else {
            int dx = mSelectedPos * mItemWidth - startX;
            scroller.startScroll(startX, 0, dx, 0);
        }
    }

    @Override
    protected boolean performItemClick(Scroller scroller, int position) {
        // Only a tap on the selected item counts as a click; any other tap scrolls that item into
        // selection and reports the click as not handled.
        if (position == mSelectedPos) {
            return true;
        } else {
            int startX = getScrollX();
            scroller.startScroll(startX, 0, position * mItemWidth - startX, 0);
            return false;
        }
    }

    @Override
    protected float getTranslationX(int index, int scrollX, int viewWidth) {
        float scale = 1.5f;
        // The sine term has a period of three item widths and is zero when the item's offset
        // equals scrollX, so neighbours shift sideways by up to a sixth of an item width.
        return getCenterX() + index * mItemWidth
                + (float) (mItemWidth / 6.0f * Math.sin((float) Math.PI * (index * mItemWidth - scrollX) / (mItemWidth * scale)));
    }

    @Override
    protected float getTranslationY(int index, int scrollX, int viewWidth) {
        float scale = 1.5f;
        return mItemY - (float) (mItemWidth / 4.5f * Math.sin((float) Math.PI * (index * mItemWidth - scrollX) / (mItemWidth * scale)));
    }

    @Override
    protected float getScale(View child, int index, int scrollX, int viewWidth) {
        float range = (float) mItemWidth / (float) child.getWidth();
        float ratio = Math.abs((float) (index * mItemWidth - scrollX) / (float) (mItemWidth * 4));
        if (ratio > 1) {
            ratio = 1;
        }
        // range scales the child to the item width; the curve squares (1 - ratio), so an item two
        // widths away gets 0.25 of range, which the floor raises to half.
        float scale = new AccelerateInterpolator(1.0f).getInterpolation(1.0f - ratio) * range;
        scale = Math.max(scale, range / 2);
        return Math.abs(scale);
    }
}
