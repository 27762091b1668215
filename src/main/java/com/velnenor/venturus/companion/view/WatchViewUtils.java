/*
 * Converts the watch's touch events into MotionEvents tagged with a marker device id, so they can
 * pass through normal view dispatch, and turns them back. A round trip maps press to down to
 * press, long press to move to long press, and anything else to up to release. It also gives a
 * view's offset from its layout root by summing the left or top of every ancestor that is a View.
 */
package com.velnenor.venturus.companion.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/**
 * Helpers of the watch views: the watch's touch events travel to the views of a control's layout
 * as {@link MotionEvent}s marked with {@link WatchViewManager#CONTROL_TOUCH_EVENT_INDENTIFIER} as
 * their device id, and the views turn them back.
 */
public final class WatchViewUtils {

    private WatchViewUtils() {
    }

    /**
     * Wraps a watch touch event in a motion event: press as down, long press as move, release as
     * up, at the same coordinates and time.
     *
     * @param event The watch touch event.
     * @return the motion event; the receiver recycles it.
     */
    public static MotionEvent convertControlTouchEventToMotionEvent(ControlTouchEvent event) {
        int action;
        switch (event.getAction()) {
            // Only press and long press are matched; every other watch action, release included,
            // becomes ACTION_UP.
            case Control.Intents.TOUCH_ACTION_PRESS:
                action = MotionEvent.ACTION_DOWN;
                break;
            case Control.Intents.TOUCH_ACTION_LONGPRESS:
                action = MotionEvent.ACTION_MOVE;
                break;
            default:
                action = MotionEvent.ACTION_UP;
                break;
        }
        // The watch timestamp is used as both the down time and the event time. The marker goes in
        // the deviceId argument, with pressure, size and precisions set to 1, and metaState and
        // edgeFlags set to 0.
        return MotionEvent.obtain(event.getTimeStamp(), event.getTimeStamp(), action,
                event.getX(), event.getY(), 1f, 1f, 0, 1f, 1f,
                WatchViewManager.CONTROL_TOUCH_EVENT_INDENTIFIER, 0);
    }

    /**
     * Turns a motion event made by {@link #convertControlTouchEventToMotionEvent} back into the
     * watch touch event.
     *
     * @param event The motion event.
     * @return the watch touch event, or null for a motion event that did not come from the
     *         watch.
     */
    public static ControlTouchEvent convertMotionEventToControlTouchEvent(MotionEvent event) {
        // The device id is the only test of origin, so a real screen touch, or a null event, gives
        // null.
        if (event == null || event.getDeviceId() != WatchViewManager.CONTROL_TOUCH_EVENT_INDENTIFIER) {
            return null;
        }
        int action;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                action = Control.Intents.TOUCH_ACTION_PRESS;
                break;
            case MotionEvent.ACTION_MOVE:
                action = Control.Intents.TOUCH_ACTION_LONGPRESS;
                break;
            case MotionEvent.ACTION_UP:
                action = Control.Intents.TOUCH_ACTION_RELEASE;
                break;
            // Cancel, pointer and other masked actions give null. An unknown watch action
            // therefore comes back as a release, because it was sent as ACTION_UP.
            default:
                return null;
        }
        // The float coordinates are cut to int, so fractions of a pixel are lost.
        return new ControlTouchEvent(action, event.getEventTime(), (int) event.getX(),
                (int) event.getY());
    }

    /**
     * @param view A view of a control's layout.
     * @return the view's left edge relative to the root of its layout, in pixels.
     */
    public static int getRelativeLeft(View view) {
        // The walk stops at the first parent that is not a View, such as the window's root, or at
        // null. It counts the root's own left and ignores scroll offsets. For example, a view at
        // left 5 inside a parent at left 10 in a root at left 0 gives 15.
        int left = view.getLeft();
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            left += ((View) parent).getLeft();
            parent = parent.getParent();
        }
        return left;
    }

    /**
     * @param view A view of a control's layout.
     * @return the view's top edge relative to the root of its layout, in pixels.
     */
    public static int getRelativeTop(View view) {
        // The same walk as getRelativeLeft, summing top edges instead.
        int top = view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        return top;
    }
}
