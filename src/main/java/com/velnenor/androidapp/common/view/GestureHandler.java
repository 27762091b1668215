/*
 * Turns raw touch events into GestureListener callbacks that carry coordinates or velocities. A
 * GestureDetector does the recognition, with long press and double tap turned off at first.
 * dispatchTouchEvent passes every event to the detector, adds its own onUp on ACTION_UP, which the
 * detector does not report, and always returns true. Scroll and fling are passed on only when the
 * current event has exactly one pointer.
 */
package com.velnenor.androidapp.common.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    private final GestureDetector mGestureDetector;
    private GestureListener mListener;

    public GestureHandler(Context context) {
        mGestureDetector = new GestureDetector(context, this);
        mGestureDetector.setIsLongpressEnabled(false);
        // Removes the double-tap listener that the detector takes from this
        // SimpleOnGestureListener.
        mGestureDetector.setOnDoubleTapListener(null);
    }

    public void setGestureListener(GestureListener listener) {
        mListener = listener;
    }

    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        mGestureDetector.setIsLongpressEnabled(isLongpressEnabled);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees the event first, so on release any onFling reaches the listener before
        // onUp.
        mGestureDetector.onTouchEvent(ev);
        int action = ev.getAction();
        // ACTION_MASK drops the pointer-index bits before the comparison.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                onUp(ev);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mListener != null) {
            mListener.onSingleTap(e.getX(), e.getY());
        }
        // dispatchTouchEvent ignores these return values.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (mListener != null) {
            mListener.onDown(e.getX(), e.getY());
        }
        return false;
    }

    public boolean onUp(MotionEvent e) {
        if (mListener != null) {
            mListener.onUp(e.getX(), e.getY());
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mListener != null && e2.getPointerCount() == 1) {
            // Passes e2's position, not the distance; ScrollHandler works out the offset from the
            // touch-down point itself.
            mListener.onScroll(e2.getX(), e2.getY());
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mListener != null && e2.getPointerCount() == 1) {
            mListener.onFling(velocityX, velocityY);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mListener != null) {
            mListener.onLongPress(e.getX(), e.getY());
        }
    }

}
