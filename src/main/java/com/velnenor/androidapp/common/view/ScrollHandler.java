/*
 * Turns GestureListener callbacks into scrolling of a view. A drag moves the view directly from
 * the scroll position saved at touch-down. A fling starts a Scroller, and computeScroll applies
 * its positions on each redraw. Scroll limits, layout, and tap and release handling come from the
 * ScrollListener, which must be set before any gesture or measure, because only state
 * notifications check it for null. The handler tracks an idle, touch-scroll or fling state and
 * reports each change to the listener.
 */
package com.velnenor.androidapp.common.view;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.velnenor.androidapp.common.view.ScrollListener.ScrollState;
import com.velnenor.androidapp.common.view.scroll.ScrollView;

public class ScrollHandler implements GestureListener {

    private final View mView;
    /**
     * Shared with the listener, which gets it on tap, fling and release and may start it.
     */
    private final Scroller mScroller;
    private ScrollListener mListener;
    private ScrollState mScrollState;
    /**
     * Finger position and view scroll at the last onDown. Drags are measured from these, not from
     * the previous move event.
     */
    private float mBaseX;
    private float mBaseY;
    private int mBaseScrollX;
    private int mBaseScrollY;

    public ScrollHandler(Context context, ScrollView view) {
        mView = view;
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mScrollState = ScrollState.SCROLL_STATE_IDLE;
    }

    @Override
    public void onSingleTap(float x, float y) {
        mListener.onSingleTap(mScroller, x, y);
        // If the listener started the scroller, checkScroller enters fling state and asks for a
        // redraw.
        checkScroller();
    }

    @Override
    public void onDown(float x, float y) {
        // Stops any running fling so the finger takes over from the current position.
        mScroller.forceFinished(true);
        mBaseX = x;
        mBaseY = y;
        mBaseScrollX = mView.getScrollX();
        mBaseScrollY = mView.getScrollY();
        setScrollState(ScrollState.SCROLL_STATE_IDLE);
    }

    @Override
    public void onUp(float x, float y) {
        // A fling has already set the state to FLING by the time onUp arrives, so the release is
        // ignored and cannot replace the fling just started.
        if (mScrollState != ScrollState.SCROLL_STATE_FLING) {
            mListener.onUp(mScroller);
            checkScroller();
        }
    }

    @Override
    public void onLongPress(float x, float y) {
        mListener.onLongPress(x, y);
    }

    @Override
    public void onScroll(float x, float y) {
        int dx = (int) (mBaseX - x);
        int dy = (int) (mBaseY - y);
        // The 5 pixel threshold applies only while idle. With dx=3 and dy=4 the drag is ignored.
        // With dx=3 and dy=6 it goes ahead, and scrolling continues without the threshold after
        // that.
        if (mScrollState == ScrollState.SCROLL_STATE_IDLE) {
            if (Math.abs(dx) < 5) {
                dx = 0;
            }
            if (Math.abs(dy) < 5) {
                dy = 0;
            }
            if (dx == 0 && dy == 0) {
                return;
            }
        }
        // Uses the raw offsets, not the thresholded dx and dy, so the view moves the full distance
        // from the base, as it does on every later move.
        int scrollX = mBaseScrollX + (int) (mBaseX - x);
        int scrollY = mBaseScrollY + (int) (mBaseY - y);

        // Clamps to the listener's range. The maximum is applied first, so if max is below min,
        // min wins.
        scrollX = Math.min(scrollX, getScrollXMax());
        scrollY = Math.min(scrollY, getScrollYMax());

        scrollX = Math.max(scrollX, getScrollXMin());
        scrollY = Math.max(scrollY, getScrollYMin());

        if (scrollX != mView.getScrollX() || scrollY != mView.getScrollY()) {
            setScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            mView.scrollTo(scrollX, scrollY);
            mListener.computeScroll();
        }
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        // Halves the detector's velocity and flings along the stronger axis only.
        float velX = velocityX / 2f;
        float velY = velocityY / 2f;
        if (Math.abs(velX) > Math.abs(velY)) {
            // Starts only if the view can move that way: a negative velocity is negated into a
            // positive one, which scrolls toward the maximum.
            if (velX < 0 && mView.getScrollX() < getScrollXMax()
                    || velX > 0 && mView.getScrollX() > getScrollXMin()) {
                // The Scroller gets no bounds; computeScroll clamps each step and ends the fling
                // at an edge.
                mScroller.fling(mView.getScrollX(), mView.getScrollY(), (int) -velX, 0,
                        Integer.MIN_VALUE, Integer.MAX_VALUE,
                        Integer.MIN_VALUE, Integer.MAX_VALUE);
                mListener.onFling(mScroller);
                checkScroller();
            }
        } else {
            if (velY < 0 && mView.getScrollY() < getScrollYMax()
                    || velY > 0 && mView.getScrollY() > getScrollYMin()) {
                mScroller.fling(mView.getScrollX(), mView.getScrollY(), 0, (int) -velY,
                        Integer.MIN_VALUE, Integer.MAX_VALUE,
                        Integer.MIN_VALUE, Integer.MAX_VALUE);
                mListener.onFling(mScroller);
                checkScroller();
            }
        }
    }

    private void checkScroller() {
        if (mScroller.isFinished()) {
            setScrollState(ScrollState.SCROLL_STATE_IDLE);
        } else {
            setScrollState(ScrollState.SCROLL_STATE_FLING);
            mView.invalidate();
        }
    }

    public void measure() {
        mListener.measure();
    }

    public void layout(boolean changed) {
        mListener.layout(changed);
    }

    /**
     * Runs on each redraw. In fling state it advances the Scroller, clamps the result and asks for
     * another redraw until the fling ends. In the other states it only lets the listener react.
     */
    public void computeScroll() {
        int scrollX = mView.getScrollX();
        int scrollY = mView.getScrollY();
        switch (mScrollState) {
            case SCROLL_STATE_FLING:
                boolean isFinished = false;
                // When computeScrollOffset returns false, the current view position is kept.
                if (mScroller.computeScrollOffset()) {
                    scrollX = mScroller.getCurrX();
                    scrollY = mScroller.getCurrY();
                }
                if (scrollX < getScrollXMin()) {
                    scrollX = getScrollXMin();
                    isFinished = true;
                }
                if (scrollX > getScrollXMax()) {
                    scrollX = getScrollXMax();
                    isFinished = true;
                }
                if (scrollY < getScrollYMin()) {
                    scrollY = getScrollYMin();
                    isFinished = true;
                }
                if (scrollY > getScrollYMax()) {
                    scrollY = getScrollYMax();
                    isFinished = true;
                }
                // Reaching any edge stops the fling at once, with no bounce.
                if (isFinished) {
                    mScroller.forceFinished(true);
                }
                if (scrollX != mView.getScrollX() || scrollY != mView.getScrollY()) {
                    // Scrolling by the difference lands on exactly scrollX and scrollY.
                    mView.scrollBy(scrollX - mView.getScrollX(), scrollY
                            - mView.getScrollY());
                    mListener.computeScroll();
                }
                if (!mScroller.isFinished()) {
                    // invalidate leads to another draw, and so to another computeScroll call.
                    mView.invalidate();
                } else {
                    setScrollState(ScrollState.SCROLL_STATE_IDLE);
                }
                break;
            case SCROLL_STATE_IDLE:
            case SCROLL_STATE_TOUCH_SCROLL:
                mListener.computeScroll();
                break;
            default:
                break;
        }
    }

    public void setScrollListener(ScrollListener listener) {
        mListener = listener;
    }

    private void notifyOnScrollListener() {
        if (mListener != null) {
            mListener.onScrollStateChanged(mView, mScrollState);
        }
    }

    private void setScrollState(ScrollState scrollState) {
        // Only real changes are reported, so repeated calls with the same state stay silent.
        if (mScrollState != scrollState) {
            mScrollState = scrollState;
            notifyOnScrollListener();
        }
    }

    public int computeHorizontalScrollExtent() {
        return mView.getWidth();
    }

    public int computeHorizontalScrollOffset() {
        return mView.getScrollX();
    }

    public int computeHorizontalScrollRange() {
        // The range is the width plus the scrollable span. With min 0, max 300 and width 500, the
        // range is 800 while the extent stays 500.
        return mView.getWidth() + mListener.getScrollXMax() - mListener.getScrollXMin();
    }

    public int computeVerticalScrollExtent() {
        return mView.getHeight();
    }

    public int computeVerticalScrollOffset() {
        return mView.getScrollY();
    }

    public int computeVerticalScrollRange() {
        return mView.getHeight() + mListener.getScrollYMax() - mListener.getScrollYMin();
    }

    public int getScrollXMin() {
        return mListener.getScrollXMin();
    }

    public int getScrollXMax() {
        return mListener.getScrollXMax();
    }

    public int getScrollYMin() {
        return mListener.getScrollYMin();
    }

    public int getScrollYMax() {
        return mListener.getScrollYMax();
    }

}
