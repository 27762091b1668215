/*
 * Lays out children at absolute positions taken from their own LayoutParams, not from the space
 * this group receives. onMeasure stores the parent's specs, measures each non-gone child against
 * them and sizes the group to the furthest right and bottom edge. onLayout then places each child
 * at the same computed corner. measureChild and layoutChild are public and reuse the stored specs,
 * so a subclass can add a child with addViewInLayout during a layout pass and measure and place it
 * at once. Both steps need a child that has been measured first.
 */
package com.velnenor.androidapp.common.view.scroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view group that places each child at its own position, given by its
 * {@link LayerView.LayoutParams}, with the children drawn on top of each other in child order.
 * <p>
 * The position is the child's top left corner, or its centre for params made with
 * {@link Gravity#CENTER}, as the list cache makes them. Children may lie outside the bounds of
 * this view; subclasses scroll or transform them into sight.
 * </p>
 */
public class LayerView extends ViewGroup {

    /**
     * Layout attributes read by {@link LayoutParams#LayoutParams(Context, AttributeSet)}; the
     * ids must stay in ascending order for obtainStyledAttributes.
     */
    private static final int[] LAYOUT_ATTRS = new int[] {
            android.R.attr.layout_x, android.R.attr.layout_y
    };

    /**
     * These are indexes into LAYOUT_ATTRS and name positions in the TypedArray it returns, not
     * attribute ids.
     */
    private static final int LAYOUT_X = 0;
    private static final int LAYOUT_Y = 1;

    /**
     * This stays UNSPECIFIED until the first onMeasure, so a child measured before then gets
     * unlimited space and takes its wrap-content size.
     */
    private int mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    private int mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /**
     * {@inheritDoc}
     */
    public LayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures the children against this view's size and takes the size that holds every child
     * at its position, within the given specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Kept so that children added later, during layout, are measured the same way.
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;

        // Starting from 0 means a child placed at a negative position never makes the size
        // negative. For example, with left padding 10 and a centred 40-pixel-wide child at x 50,
        // its left edge is 10 + 50 - 20 = 40. Its right edge is 80, and with right padding 10 the
        // wanted width is 90.
        int maxRight = 0;
        int maxBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // This measures against the specs just stored above, so the group's own size is
                // the limit that MATCH_PARENT children see.
                measureChild(child);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                maxRight = Math.max(maxRight, getChildLeft(child, lp) + child.getMeasuredWidth());
                maxBottom = Math.max(maxBottom, getChildTop(child, lp) + child.getMeasuredHeight());
            }
        }
        int width = Math.max(maxRight + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(maxBottom + getPaddingBottom(), getSuggestedMinimumHeight());
        // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and replaces
        // it under EXACTLY. Children past that size are still laid out at their positions.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds given to onLayout are ignored; each child's place depends only on its params
        // and this view's padding.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                layoutChild(child);
            }
        }
    }

    /**
     * Measures a child with its layout params against the last measure specs of this view.
     *
     * @param child a child of this view
     */
    public void measureChild(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // getChildMeasureSpec subtracts the padding from the stored spec. A MATCH_PARENT child
        // therefore gets this view's size less padding, and a fixed pixel size is used as given.
        int childWidthSpec = getChildMeasureSpec(mWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        int childHeightSpec = getChildMeasureSpec(mHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Places a measured child at the position of its layout params.
     *
     * @param child a child of this view
     */
    public void layoutChild(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int left = getChildLeft(child, lp);
        int top = getChildTop(child, lp);
        // The bounds come from the measured size, so a child that was never measured is laid out
        // with size 0.
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * Adds a child during a layout pass, after the other children.
     *
     * @param child the child to add
     * @param params the layout params of the child
     * @param preventRequestLayout true to add the child without requesting a new layout
     * @return true if the child was added
     */
    public boolean addViewInLayout(View child, ViewGroup.LayoutParams params,
            boolean preventRequestLayout) {
        // Index -1 appends the child, so it is drawn last and lies on top of the others. Params
        // that are not LayerView params are converted through generateLayoutParams before the
        // child is added.
        return addViewInLayout(child, -1, params, preventRequestLayout);
    }

    private int getChildLeft(View child, LayoutParams lp) {
        int left = getPaddingLeft() + lp.x;
        // Only the exact value Gravity.CENTER centres the child; CENTER_HORIZONTAL alone does not.
        // The half size rounds down, so a 41-pixel-wide child moves left by 20.
        if (lp.gravity == Gravity.CENTER) {
            left -= child.getMeasuredWidth() / 2;
        }
        return left;
    }

    private int getChildTop(View child, LayoutParams lp) {
        int top = getPaddingTop() + lp.y;
        if (lp.gravity == Gravity.CENTER) {
            top -= child.getMeasuredHeight() / 2;
        }
        return top;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params wrap their content with their top left corner at the
        // padding origin.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Foreign params keep their width and height, and their position falls back to 0, 0 at the
        // top left corner.
        return new LayoutParams(p);
    }

    /**
     * Layout params with the position of the child, and whether the child is centred on it.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Horizontal position in pixels, from the left padding edge.
         */
        public int x;

        /**
         * Vertical position in pixels, from the top padding edge.
         */
        public int y;

        /**
         * {@link Gravity#CENTER} to centre the child on the position.
         */
        public int gravity;

        /**
         * Reads the size and android:layout_x and android:layout_y.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
            // A missing attribute gives 0, and getDimensionPixelOffset drops the fraction of the
            // converted pixel value.
            x = a.getDimensionPixelOffset(LAYOUT_X, 0);
            y = a.getDimensionPixelOffset(LAYOUT_Y, 0);
            // The TypedArray is recycled once both values have been read, because it is a pooled
            // object.
            a.recycle();
        }

        /**
         * Creates params with the child's top left corner at the position.
         */
        public LayoutParams(int width, int height, int x, int y) {
            this(width, height, x, y, Gravity.NO_GRAVITY);
        }

        /**
         * Creates params that centre the child on the position if gravity is
         * {@link Gravity#CENTER}.
         */
        public LayoutParams(int width, int height, int x, int y, int gravity) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.gravity = gravity;
        }

        /**
         * Copies the size, and the position and centring if the source is LayerView params.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // For any other params, x, y and gravity keep their default of 0, which is
            // Gravity.NO_GRAVITY, so the child is placed by its top left corner at the origin.
            if (source instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) source;
                x = lp.x;
                y = lp.y;
                gravity = lp.gravity;
            }
        }
    }
}
