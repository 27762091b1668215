/*
 * Places list items in a scrollable grid of equal cells that scrolls only vertically. layout()
 * must run after the measure is set and before the other methods, because it fixes the column
 * count, cell size, visible row count and maximum scroll that every position, visibility and
 * transform method reads. Each item is scaled to fit its cell and moved to the cell centre, and
 * scrolling moves the selected position along whole rows.
 */
package com.velnenor.androidapp.common.view.list;

import android.content.Context;
import android.view.View;

import com.velnenor.androidapp.common.R;

public class GridLayout extends ListLayout {

    private int NUM_COLUMS;

    private int NUM_ROWS;

    /**
     * Column count used when the view is wider than tall, read once from the grid_layout_items
     * integer resource.
     */
    private final int NUM_MAX;

    private int mItemWidth;

    private int mItemHeight;

    private int mScrollYMax;

    public GridLayout(Context context) {
        NUM_MAX = context.getResources().getInteger(R.integer.grid_layout_items);
    }

    @Override
    public void layout() {
        if (getWidth() > getHeight()) {
            NUM_COLUMS = NUM_MAX;
        } else {
            // In portrait the columns shrink with the aspect ratio: NUM_MAX 4 at 1080x1920 gives
            // round(2.25) = 2 columns, so cells are 540 wide and 594 high.
            NUM_COLUMS = Math.round(NUM_MAX * 1.0f * getWidth() / getHeight());
        }
        mItemWidth = getWidth() / NUM_COLUMS;
        mItemHeight = (int)(mItemWidth * 1.1f);
        // Rows needed to cover the height, rounded up: a height of 1920 with 594-pixel cells gives
        // 1919 / 594 + 1 = 4.
        NUM_ROWS = (getHeight() - 1) / mItemHeight + 1;

        int numItems = getItemCount();
        mScrollYMax = 0;
        if (numItems > 0) {
            // Content height minus view height: 10 items in 2 columns make 5 rows, so 5 * 594 -
            // 1920 = 1050.
            mScrollYMax = getNumRows() * mItemHeight - getHeight();
            if (mScrollYMax < 0)
                mScrollYMax = 0;
        }
    }

    @Override
    public int getScrollY(int position) {
        mSelectedPos = checkPosition(position);
        int scrollY = getItemY(mSelectedPos);
        return checkScrollY(scrollY);
    }

    @Override
    public void onScroll() {
        float scrollY = (float) getScrollY() / mItemHeight + 1.0f;
        // Selects the last item of the row nearest the scroll: scrollY 900 with 594-pixel cells
        // gives round(2.52) * 2 - 1 = 5 with two columns.
        mSelectedPos = checkPosition(Math.round(scrollY) * NUM_COLUMS - 1);
    }

    @Override
    public int getFirstVisibleItem() {
        int firstVisibleRow = getScrollY() / mItemHeight;
        return checkPosition(firstVisibleRow * NUM_COLUMS);
    }

    @Override
    public int getLastVisibleItem() {
        // One extra row covers a partly shown row at the bottom, and the result is clamped to the
        // last item.
        int lastVisibleItem = getFirstVisibleItem() + NUM_COLUMS * (NUM_ROWS + 1);
        return checkPosition(lastVisibleItem);
    }

    @Override
    public int getScrollYMax() {
        return mScrollYMax;
    }

    @Override
    protected float getScale(View view, int position, int scrollX, int scrollY) {
        float scaleY = mItemHeight / (float) view.getHeight();
        float scaleX = mItemWidth / (float) view.getWidth();
        if (scaleY > scaleX)
            return scaleX;
        return scaleY;
    }

    @Override
    protected float getTranslationX(int position, int scrollX, int scrollY) {
        return getItemX(position) + mItemWidth / 2;
    }

    @Override
    protected float getTranslationY(int position, int scrollX, int scrollY) {
        return getItemY(position) + mItemHeight / 2;
    }

    private int getItemX(int position) {
        // Translate the position into its column
        int columIndex = position % NUM_COLUMS;
        return columIndex * mItemWidth;
    }

    private int getItemY(int position) {
        // Translate the position into its row
        int rowIndex = position / NUM_COLUMS;

        return rowIndex * mItemHeight;
    }

    private int getNumRows() {
        return (getItemCount() - 1) / NUM_COLUMS + 1;
    }
}
