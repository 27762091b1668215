package com.velnenor.androidapp.common.view.list;

import android.view.View;
import android.widget.Scroller;

/**
 * Base layout with no items shown and no scrolling; subclasses override placement and scroll
 * bounds.
 */
public class ListLayout {

    private int mScrollX;

    private int mScrollY;

    protected ListCache mListCache;

    private int mWidth;

    private int mHeight;

    protected int mSelectedPos;

    public void setListCache(ListCache listCache) {
        mListCache = listCache;
    }

    /**
     * Executed when the view receive a fling action.
     * 
     * @param scroller when the view is in fling state.
     */
    public void onFling(Scroller scroller) {
    }

    /**
     * Executed when the view is in a up action (stop to touch).
     * 
     * @param scroller of the view.
     */
    public void onUp(Scroller scroller) {
    }

    /**
     * Executed when an item is clicked; returns whether the click should be performed.
     * 
     * @param scroller of the view.
     * @param position of the item to be executed.
     */
    protected boolean performItemClick(Scroller scroller, final int position) {
        return true;
    }

    /**
     * Get the selected position.
     */
    public int getSelectedPos() {
        return mSelectedPos;
    }

    /**
     * Get the selected view.
     */
    public View getSelectedView() {
        return mListCache.getView(mSelectedPos);
    }

    /**
     * Get the total items on the list.
     */
    protected int getItemCount() {
        return mListCache.getCount();
    }

    /**
     * Get the scroll X of a given position.
     * 
     * @param position of the item.
     */
    public int getScrollX(int position) {
        // Even the base version updates the selection, which callers rely on.
        mSelectedPos = checkPosition(position);
        return 0;
    }

    /**
     * Get the scroll Y of a given position.
     * 
     * @param position of the item.
     */
    public int getScrollY(int position) {
        mSelectedPos = checkPosition(position);
        return 0;
    }

    /**
     * Make sure the given position is a valid argument
     * 
     * @param position The position to check.
     */
    protected int checkPosition(int position) {
        int firstItem = 0;
        // With no items lastItem is -1, so every position clamps to -1.
        int lastItem = getItemCount() - 1;
        // Max before min: with zero items the result is -1, not 0.
        position = Math.max(position, firstItem);
        position = Math.min(position, lastItem);
        return position;
    }

    /**
     * Prevent the given scrollX to go outside of the scrollXMin and scrollXMax values.
     * 
     * @param scrollX to check.
     */
    public int checkScrollX(int scrollX) {
        if (scrollX < getScrollXMin()) {
            scrollX = getScrollXMin();
        } else if (scrollX > getScrollXMax()) {
            scrollX = getScrollXMax();
        }
        return scrollX;
    }

    /**
     * Prevent the given scrollY to go outside of the scrollYMin and scrollYMax values.
     * 
     * @param scrollY to check.
     */
    public int checkScrollY(int scrollY) {
        // Min is checked first, so if max is below min the value ends at min only for low inputs.
        if (scrollY < getScrollYMin()) {
            scrollY = getScrollYMin();
        } else if (scrollY > getScrollYMax()) {
            scrollY = getScrollYMax();
        }
        return scrollY;
    }

    /**
     * Get the scrollX from this Layout.
     */
    protected int getScrollX() {
        return mScrollX;
    }

    /**
     * Get the scrollY from this Layout.
     */
    protected int getScrollY() {
        return mScrollY;
    }

    /**
     * Update the scroll position of this Layout.
     * 
     * @param scrollX to be update.
     * @param scrollY to be update.
     */
    public void setScroll(int scrollX, int scrollY) {
        // Kept separate from the view so layouts can be evaluated with any scroll.
        mScrollX = scrollX;
        mScrollY = scrollY;
    }

    /**
     * Final so every layout stores size the same way for getWidth and getHeight.
     */
    public final void setMeasure(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    protected final int getWidth() {
        return mWidth;
    }

    protected final int getHeight() {
        return mHeight;
    }

    protected final int getCenterX() {
        return mWidth / 2;
    }

    protected final int getCenterY() {
        return mHeight / 2;
    }

    /**
     * Compute the layout of the items using the current measure.
     */
    public void layout() {
    }

    /**
     * Get the first visible item, the lowest position to layout.
     */
    public int getFirstVisibleItem() {
        return 0;
    }

    /**
     * Get the last on the screen visible item, the greatest position to layout.
     */
    public int getLastVisibleItem() {
        // -1 with first 0 makes the cache loop add no items.
        return -1;
    }

    /**
     * Get the rotation of the Layout.
     * 
     * @param itemPosition of the item.
     * @param scrollX of the Layout.
     * @param scrollY of the Layout.
     */
    protected float getRotation(int itemPosition, int scrollX, int scrollY) {
        return 0;
    }

    /**
     * Get the scale of the Layout.
     * 
     * @param scrollX of the Layout.
     * @param scrollY of the Layout.
     */
    protected float getScale(View v, int itemPosition, int scrollX, int scrollY) {
        // v is passed so layouts can fit the scale to the child's own size.
        return 1;
    }

    /**
     * Get the scroll over to handle the special case of a list with no scroll.
     */
    public int getScrollOverflowX() {
        return 0;
    }

    /**
     * Get the scroll over to handle the special case of a list with no scroll.
     */
    public int getScrollOverflowY() {
        return 0;
    }

    /**
     * Get the scrollXMax of this Layout.
     */
    public int getScrollXMax() {
        return 0;
    }

    /**
     * Get the scrollXMin of this Layout.
     */
    public int getScrollXMin() {
        return 0;
    }

    /**
     * Get the scrollYMax of this Layout.
     */
    public int getScrollYMax() {
        return 0;
    }

    /**
     * Get the scrollYMin of this Layout.
     */
    public int getScrollYMin() {
        return 0;
    }

    /**
     * Get the translationX of this Layout.
     * 
     * @param scrollX of the Layout.
     * @param scrollY of the Layout.
     */
    protected float getTranslationX(int itemPosition, int scrollX, int scrollY) {
        return 0;
    }

    /**
     * Get the translationY of this Layout.
     * 
     * @param scrollX of the Layout.
     * @param scrollY of the Layout.
     */
    protected float getTranslationY(int itemPosition, int scrollX, int scrollY) {
        return 0;
    }

    /**
     * Notify and simulate a scroll action on the {@link ListLayout} on the view(used in special
     * layout when the scrollX or scrollY is affected by some internal event).
     */
    public void onScroll() {
    }
}
