package com.velnenor.androidapp.common.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velnenor.androidapp.common.view.GestureHandler;
import com.velnenor.androidapp.common.view.LayoutHandler;
import com.velnenor.androidapp.common.view.ScrollHandler;
import com.velnenor.androidapp.common.view.ScrollListener;

/**
 * A view responsible for applying scrolling behavior to another view. It also
 * encapsulates the {@link #onMeasure(int, int)} and
 * {@link #computeHorizontalScrollRange()} methods to allow a child view to have
 * a wider layout than the one provided by this component.
 */
public class ScrollView extends LayerView {

    /**
     * Supplies the scroll extent, offset and range values reported to the framework, and receives
     * the gestures that mGestureHandler detects.
     */
    private final ScrollHandler mScrollHandler;

    private final GestureHandler mGestureHandler;

    /**
     * {@inheritDoc}
     */
    public ScrollView(final Context context) {
        this(context, null);
    }

    /**
     * {@inheritDoc}
     */
    public ScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * {@inheritDoc}
     */
    public ScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The handlers are created after super() returns, so anything the superclass constructor
        // calls that reaches them would find these fields still null.
        mScrollHandler = new ScrollHandler(context, this);
        mGestureHandler = new GestureHandler(context);
        // Gestures are only turned into scrolling through this link; without it touches reach the
        // detector but nothing scrolls.
        mGestureHandler.setGestureListener(mScrollHandler);
        setScrollListener(new LayoutHandler(this));

        // Without this the view is treated as drawing nothing itself, and its onDraw is skipped.
        setWillNotDraw(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the handler sees this view's measured size.
        mScrollHandler.measure();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(
            final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Scroll layout happens before the children are placed by super.onLayout.
        mScrollHandler.layout(changed);

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        mScrollHandler.computeScroll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Children get the event first; the gesture handler only sees events that no child
        // consumed.
        if (!super.dispatchTouchEvent(event)) {
            return mGestureHandler.dispatchTouchEvent(event);
        }
        return true;
    }

    /**
     * Set if longpress is enabled.
     *
     * @param isEnabled If longpress is enabled.
     */
    public void setIsLongpressEnabled(final boolean isEnabled) {
        mGestureHandler.setIsLongpressEnabled(isEnabled);
    }

    /**
     * Register a callback to be invoked when the scroll is recalculated.
     *
     * @param scrollListener The callback that will run.
     */
    public void setScrollListener(final ScrollListener scrollListener) {
        mScrollHandler.setScrollListener(scrollListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int computeHorizontalScrollExtent() {
        return mScrollHandler.computeHorizontalScrollExtent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int computeHorizontalScrollOffset() {
        return mScrollHandler.computeHorizontalScrollOffset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int computeHorizontalScrollRange() {
        return mScrollHandler.computeHorizontalScrollRange();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int computeVerticalScrollExtent() {
        return mScrollHandler.computeVerticalScrollExtent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int computeVerticalScrollOffset() {
        return mScrollHandler.computeVerticalScrollOffset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int computeVerticalScrollRange() {
        return mScrollHandler.computeVerticalScrollRange();
    }
}
