/*
 * A frame layout that, for each touch event it dispatches, checks whether the event's screen
 * position falls outside one chosen view and, if so, tells a listener before passing the event to
 * its children as usual. The check only runs once setIgnoredView has been given a non-null view,
 * and the listener is then called without a null check, so setListener must be called first.
 */
package com.velnenor.androidapp.audiorecorder.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velnenor.androidapp.audiorecorder.activity.recorder.listener.OnTouchOutsideListener;

public class CustomFrameLayout extends FrameLayout {

    private OnTouchOutsideListener mListener;
    private View mIgnoredView;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(OnTouchOutsideListener listener) {
        mListener = listener;
    }

    public void setIgnoredView(View view) {
        mIgnoredView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs for every event of a gesture (down, each move, up), so one outside gesture can
        // call the listener many times.
        if (mIgnoredView != null && isOutsideView(mIgnoredView, ev.getRawX(), ev.getRawY())) {
            mListener.onTouchOutside();
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOutsideView(View insideView, float x, float y) {
        int[] location = new int[2];
        // Screen coordinates are compared with ev.getRawX/getRawY, which are also relative to the
        // screen.
        insideView.getLocationOnScreen(location);
        float left = location[0];
        float right = left + insideView.getWidth();
        float top = location[1];
        float bottom = top + insideView.getHeight();

        // Edges count as inside: for a view at left 100 and width 50, x 150 is inside and x 150.5
        // is outside.
        return !(left <= x && x <= right && top <= y && y <= bottom);
    }
}
