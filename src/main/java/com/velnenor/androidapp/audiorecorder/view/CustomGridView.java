/*
 * Makes a grid report the full height of all its rows by replacing the height constraint in
 * onMeasure, so an enclosing scroll container does the scrolling while the width is measured as
 * the parent asks.
 */
package com.velnenor.androidapp.audiorecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows together and does not scroll by itself.
 * <p>
 * The settings screens stack several of these lists inside one scrolling layout, so each grid
 * must show every row instead of a scrolling window of its own.
 */
public class CustomGridView extends GridView {

    /**
     * The largest size a MeasureSpec can carry; the two top bits hold the mode.
     */
    private static final int MAX_MEASURE_SIZE = Integer.MAX_VALUE >> 2;

    /**
     * The constructors only pass through to GridView, so the grid can be built from code or
     * inflated from layout XML, with or without a default style.
     */
    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an AT_MOST height this large, GridView measures the height of all its rows.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(MAX_MEASURE_SIZE,
                MeasureSpec.AT_MOST);
        // Only the height spec is replaced; the parent's width spec passes through unchanged, so
        // the grid's columns are laid out across the width the parent gives.
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
