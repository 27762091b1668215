package com.velnenor.androidapp.audiorecorder.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The {@link android.widget.ScrollView android.widget.ScrollView} class
 * does not support nested components that uses vertical scrolling.
 * This class can be used in cases where a transparent box with fixed items should be presented in a scrollview.
 */
public class FixedScrollListView extends ListView {
    /**
     * Constructors only forward to ListView.
     */
    public FixedScrollListView(Context context) {
        super(context);
    }
    public FixedScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FixedScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so that all items are laid out.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Writing the measured height into the layout params makes the enclosing scroll view see
        // the full list height; getLayoutParams must be non-null by the time of measure.
        params.height = getMeasuredHeight();
    }
}
