/*
 * Drives the custom list view. It keeps the measured size, the current ListLayout strategy and the
 * ListCache of child views, and it answers the view's scroll callbacks. measure() stores the size.
 * layout() recomputes the strategy, clamps or resets the scroll, applies a pending layout-type
 * change and fills the visible range. computeScroll() recycles children and sets each child's
 * scale, rotation and translation from the strategy. Taps and long presses go to the first child
 * whose scaled bounds contain the point. Layout-type changes wait for the next layout pass, where
 * NextLayout swaps the strategy and can animate each child from its old placement to its new one.
 */
package com.velnenor.androidapp.common.view.list;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.velnenor.androidapp.common.view.ScrollListener;

public class ListHandler implements ScrollListener {

    private final ListView mView;

    private final ListCache mListCache;

    /**
     * Current placement strategy; it is replaced whole when the layout type changes.
     */
    private ListLayout mLayout;

    /**
     * Last measured size, passed to every new layout; zero until measure() runs.
     */
    private int mWidth;

    private int mHeight;

    /**
     * Pending layout-type change, applied once by the next layout() and then cleared.
     */
    private NextLayout mNextLayout;

    private ListView.LayoutType mLayoutType;

    /**
     * Create an instance of the list handler. That the list handler will manage all the display and
     * layout of the items when the track happens.
     * 
     * @param listView associated with the list handler.
     */
    public ListHandler(ListView listView) {
        this.mView = listView;
        mListCache = new ListCache(mView);
        // The base ListLayout reports first item 0 and last item -1, so no child is created until
        // another layout type is set.
        setLayout(new ListLayout());
    }

    /**
     * Set the adapter of the {@link ListView}.
     * 
     * @param adapter {@link ListAdapter} with the items to be display.
     */
    public void setAdapter(ListAdapter adapter) {
        mListCache.setAdapter(adapter);
    }

    /**
     * Get the adapter of the {@link ListView}.
     */
    public ListAdapter getAdapter() {
        return mListCache.getAdapter();
    }

    /**
     * Change the Layout of the List View.
     * 
     * @param layout {@link ListView.LayoutType} The new layout to be applied.
     */
    public void setLayoutType(ListView.LayoutType layout, int position, boolean animated) {
        // Only the last request made before the next layout pass is kept.
        mNextLayout = new NextLayout(layout, position, animated);
        mView.requestLayout();
    }

    private void setLayout(ListLayout layout) {
        mLayout = layout;
        // A new layout gets the cache and the current measure before its own layout() runs.
        mLayout.setListCache(mListCache);
        mLayout.setMeasure(mWidth, mHeight);
    }

    /**
     * Set data changed of the list handler.
     */
    public void setDataChanged() {
        mListCache.setDataChanged();
        mView.requestLayout();
    }

    /**
     * Get the current selected position of the list handler.
     */
    public int getSelectedPos() {
        if (mLayout != null) {
            return mLayout.getSelectedPos();
        }
        return 0;
    }

    /**
     * Get the current layout type(list layout handler.
     */
    public ListView.LayoutType getLayoutType() {
        return mLayoutType;
    }

    @Override
    public void measure() {
        mWidth = mView.getMeasuredWidth();
        mHeight = mView.getMeasuredHeight();
        mLayout.setMeasure(mWidth, mHeight);
    }

    @Override
    public void layout(boolean isInitial) {
        // An initial layout is treated as changed data, so the strategy is recomputed and the
        // scroll reset to the selected position.
        if (isInitial)
            mListCache.setDataChanged();
        int numItems = getItemCount();
        // Nothing is laid out with no items or no size yet. A data-changed flag then stays set for
        // a later pass.
        if (numItems > 0 && mWidth > 0 && mHeight > 0) {
            // The flag is only checked here. It is cleared by mListCache.layout at the end, so the
            // cache also rebuilds its children.
            if (mListCache.isDataChanged()) {
                mLayout.layout();

                // Check if is the initial layout of a existing ListHandler
                if (isInitial) {
                    // If there is new data, must scroll to the selected position
                    // (top if is a new list)
                    mView.setScrollX(mLayout.getScrollX(mLayout.getSelectedPos()));
                    // getScrollY(position), like getScrollX(position), clamps the position and
                    // stores it as the layout's selection before returning the scroll.
                    mView.setScrollY(mLayout.getScrollY(mLayout.getSelectedPos()));
                } else {
                    // For later data changes the current scroll is kept but pulled back inside the
                    // new bounds. For example, a scrollY of 3000 becomes 1050 after a grid's
                    // maximum drops to 1050.
                    int scrollX = mView.getScrollX();
                    int scrollY = mView.getScrollY();
                    if (scrollX < mLayout.getScrollXMin()) {
                        mView.setScrollX(mLayout.getScrollXMin());
                    } else if (scrollX > mLayout.getScrollXMax()) {
                        mView.setScrollX(mLayout.getScrollXMax());
                    }
                    if (scrollY < mLayout.getScrollYMin()) {
                        mView.setScrollY(mLayout.getScrollYMin());
                    } else if (scrollY > mLayout.getScrollYMax()) {
                        mView.setScrollY(mLayout.getScrollYMax());
                    }
                }
                // Keeps the layout's own copy of the scroll in sync before the visible items are
                // computed from it.
                mLayout.setScroll(mView.getScrollX(), mView.getScrollY());
            }
            // The layout change runs after the data pass, so the new layout sees the updated item
            // count.
            if (mNextLayout != null) {
                mNextLayout.changeLayout();
                mNextLayout = null;
            }
            mListCache.layout(mLayout.getFirstVisibleItem(), mLayout.getLastVisibleItem());
        }
    }

    @Override
    public void computeScroll() {
        int numItems = getItemCount();
        // Skipped while a data change waits for layout, because that layout pass rebuilds the
        // cache's children.
        if (numItems > 0 && mWidth > 0 && mHeight > 0 && !mListCache.isDataChanged()) {
            // Scroll is synced first, because the visible range below is computed from it.
            mLayout.setScroll(mView.getScrollX(), mView.getScrollY());
            mListCache.computeScroll(mLayout.getFirstVisibleItem(), mLayout.getLastVisibleItem());

            // Each attached child gets the transform the layout gives for its position at the
            // current scroll. Scale is applied equally on both axes.
            for (int i = 0; i < mView.getChildCount(); i++) {
                View child = mView.getChildAt(i);
                int position = mListCache.getPosition(child);
                int scrollX = mView.getScrollX();
                int scrollY = mView.getScrollY();
                float scale = mLayout.getScale(child, position, scrollX, scrollY);
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setRotation(mLayout.getRotation(position, scrollX, scrollY));
                child.setTranslationX(mLayout.getTranslationX(position, scrollX, scrollY));
                child.setTranslationY(mLayout.getTranslationY(position, scrollX, scrollY));
            }
            // Called last so the layout can update its selection from the new scroll.
            mLayout.onScroll();
        }
    }

    /**
     * Notify and simulate a single tap action on the {@link ListLayout}.
     * 
     * @param scroller {@link Scroller} action.
     * @param x position of the single tap event.
     * @param y position of the single tap event.
     */
    @Override
    public void onSingleTap(Scroller scroller, float x, float y) {
        for (int i = 0; i < mView.getChildCount(); i++) {
            View child = mView.getChildAt(i);
            int position = mListCache.getPosition(child);
            long itemId = mListCache.getId(child);
            // Only the first child in child order that contains the point is handled. The loop
            // stops there even when the layout refuses the click.
            if (isInside(child, x, y)) {
                // The layout can refuse the click by returning false; the base layout accepts
                // every click.
                if (mLayout.performItemClick(scroller, position))
                    mView.performItemClick(child, position, itemId);
                break;
            }
        }
    }

    /**
     * Notify and simulate a long press action on the {@link ListLayout}.
     * 
     * @param x position of the long press event.
     * @param y position of the long press event.
     */
    @Override
    public void onLongPress(float x, float y) {
        for (int i = 0; i < mView.getChildCount(); i++) {
            View child = mView.getChildAt(i);
            int position = mListCache.getPosition(child);
            long itemId = mListCache.getId(child);
            if (isInside(child, x, y)) {
                mView.onLongPress(child, position, itemId);
                break;
            }
        }
    }

    /**
     * Notify and simulate a up action on the {@link ListLayout}.
     * 
     * @param scroller {@link Scroller} action.
     */
    @Override
    public void onUp(Scroller scroller) {
        mLayout.onUp(scroller);
    }

    /**
     * Notify and simulate a fling action on the {@link ListLayout}.
     * 
     * @param scroller {@link Scroller} action.
     */
    @Override
    public void onFling(Scroller scroller) {
        mLayout.onFling(scroller);
    }

    @Override
    public void onScrollStateChanged(View view, ScrollListener.ScrollState scrollState) {
        // Maps the scroller's state to the list listener's state of the same name; other values
        // are ignored.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                mView.notifyScrollStateChanged(ListView.OnScrollListener.ScrollState.SCROLL_STATE_IDLE);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mView.notifyScrollStateChanged(ListView.OnScrollListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case SCROLL_STATE_FLING:
                mView.notifyScrollStateChanged(ListView.OnScrollListener.ScrollState.SCROLL_STATE_FLING);
                break;
            default:
                break;
        }
    }

    @Override
    public int getScrollXMin() {
        return mLayout.getScrollXMin();
    }

    @Override
    public int getScrollXMax() {
        return mLayout.getScrollXMax();
    }

    @Override
    public int getScrollYMin() {
        return mLayout.getScrollYMin();
    }

    @Override
    public int getScrollYMax() {
        return mLayout.getScrollYMax();
    }

    private int getItemCount() {
        return mListCache.getCount();
    }

    private boolean isInside(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        // The touch point is moved into content coordinates by adding the scroll. It is then
        // tested against an axis-aligned box of the child's scaled size around its current centre.
        // For example, getX() 100, width 200 and scale 0.5 give centre 200 and a horizontal range
        // of 150 to 250.
        float dx = mView.getScrollX() + x;
        float dy = mView.getScrollY() + y;
        float w = view.getWidth() * view.getScaleX();
        float h = view.getHeight() * view.getScaleY();
        float vx = view.getX() + view.getWidth() / 2.0f;
        float vy = view.getY() + view.getHeight() / 2.0f;
        float vxMin = vx - w / 2.0f;
        float vxMax = vx + w / 2.0f;
        float vyMin = vy - h / 2.0f;
        float vyMax = vy + h / 2.0f;
        if (dx >= vxMin && dx <= vxMax && dy >= vyMin && dy <= vyMax) {
            return true;
        }
        return false;
    }

    /**
     * Holds one pending change of layout type and applies it in changeLayout() during a layout
     * pass. It reports the change to the view once, either straight away or when a child's
     * animation ends.
     */
    private class NextLayout implements Animation.AnimationListener {
        /**
         * Cleared after notifying, which limits the report to a single call even though every
         * animated child shares this listener.
         */
        private ListView.LayoutType mNextLayout;

        private final int mPosition;

        private final boolean mAnimate;

        public NextLayout(ListView.LayoutType layout, int position, boolean animate) {
            this.mNextLayout = layout;
            this.mPosition = position;
            this.mAnimate = animate;
        }

        public void changeLayout() {
            // The old scroll and old layout are captured before the swap, so each child's previous
            // transform can be recomputed.
            int scrollX = mView.getScrollX();
            int scrollY = mView.getScrollY();
            ListLayout lastLayout = mLayout;
            mLayoutType = mNextLayout;
            // Types not listed fall back to the plain ListLayout.
            switch (mLayoutType) {
                case Wave:
                    setLayout(new WaveLayout(mView.getContext()));
                    break;
                case Grid:
                    setLayout(new GridLayout(mView.getContext()));
                    break;
                case Page:
                    setLayout(new PageLayout());
                    break;
                case Stack:
                    setLayout(new StackLayout());
                    break;
                default:
                    setLayout(new ListLayout());
                    break;
            }

            mLayout.layout();
            // The view scrolls to where the requested position sits in the new layout, which also
            // makes it the selection.
            mView.setScrollX(mLayout.getScrollX(mPosition));
            mView.setScrollY(mLayout.getScrollY(mPosition));
            if (!mAnimate) {
                notifyListLayoutChanged();
            } else {
                int nextScrollX = mView.getScrollX();
                int nextScrollY = mView.getScrollY();
                // Children for the new visible range are attached first, so each one can be
                // animated.
                mListCache.layout(mLayout.getFirstVisibleItem(), mLayout.getLastVisibleItem());
                for (int i = 0; i < mView.getChildCount(); i++) {
                    View child = mView.getChildAt(i);
                    int position = mListCache.getPosition(child);
                    float lastScale = lastLayout.getScale(child, position, scrollX, scrollY);
                    float lastRotation = lastLayout.getRotation(position, scrollX, scrollY);
                    float lastTranslationX = lastLayout.getTranslationX(position, scrollX, scrollY);
                    float lastTranslationY = lastLayout.getTranslationY(position, scrollX, scrollY);
                    int lastX = child.getLeft() - scrollX;
                    int lastY = child.getTop() - scrollY;
                    float scale = mLayout.getScale(child, position, nextScrollX, nextScrollY);
                    float rotation = mLayout.getRotation(position, nextScrollX, nextScrollY);
                    float translationX = mLayout.getTranslationX(position, nextScrollX,
                            nextScrollY);
                    float translationY = mLayout.getTranslationY(position, nextScrollX,
                            nextScrollY);
                    int nextX = child.getLeft() - nextScrollX;
                    int nextY = child.getTop() - nextScrollY;
                    // The new transform is set at once. The animations below start from the old
                    // placement and end at zero offset, so they settle on it.
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                    child.setRotation(rotation);
                    child.setTranslationX(translationX);
                    child.setTranslationY(translationY);
                    // Rotation and scale animate around the child's pivot shifted by its new
                    // translation.
                    float pivotX = child.getPivotX() + translationX;
                    float pivotY = child.getPivotY() + translationY;
                    AnimationSet animSet = new AnimationSet(false);
                    Animation anim = new RotateAnimation(lastRotation - rotation, 0, pivotX, pivotY);
                    anim.setDuration(200L);
                    anim.setDetachWallpaper(true);
                    animSet.addAnimation(anim);
                    // Scale starts at the old-to-new ratio and ends at 1. For example, an old
                    // scale of 0.5 and a new scale of 1 start the child at half its new size.
                    anim = new ScaleAnimation(lastScale / scale, 1, lastScale / scale, 1, pivotX,
                            pivotY);
                    anim.setInterpolator(mView.getContext(), android.R.anim.decelerate_interpolator);
                    anim.setDuration(200L);
                    anim.setDetachWallpaper(true);
                    animSet.addAnimation(anim);
                    // The start offset is the change in on-screen position, which is left or top
                    // minus scroll, plus the change in translation.
                    anim = new TranslateAnimation(lastX - nextX + (lastTranslationX - translationX),
                            0,
                            lastY - nextY + (lastTranslationY - translationY), 0);
                    anim.setInterpolator(mView.getContext(), android.R.anim.decelerate_interpolator);
                    anim.setDuration(200L);
                    anim.setDetachWallpaper(true);
                    animSet.addAnimation(anim);
                    // Every child's set uses this listener, and the first animation end to arrive
                    // sends the notification.
                    animSet.setAnimationListener(this);
                    child.startAnimation(animSet);
                }
            }
        }

        private void notifyListLayoutChanged() {
            if (mNextLayout != null) {
                mView.notifyListLayoutChanged(mNextLayout);
                mNextLayout = null;
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            notifyListLayoutChanged();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
