/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/**
 * A touch on the accessory's display, as reported by the host application.
 */
public class ControlTouchEvent {
    private final int mAction;
    private final long mTimeStamp;
    private final int mX;
    private final int mY;

    /**
     * @param action    One of the {@code Control.Intents.TOUCH_ACTION_} values.
     * @param timeStamp Time of the touch, in milliseconds.
     * @param x         X coordinate, in display pixels.
     * @param y         Y coordinate, in display pixels.
     */
    public ControlTouchEvent(int action, long timeStamp, int x, int y) {
        mAction = action;
        mTimeStamp = timeStamp;
        mX = x;
        mY = y;
    }

    /**
     * @return one of the {@code Control.Intents.TOUCH_ACTION_} values.
     */
    public int getAction() {
        return mAction;
    }

    /**
     * @return time of the touch, in milliseconds.
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * @return x coordinate, in display pixels.
     */
    public int getX() {
        return mX;
    }

    /**
     * @return y coordinate, in display pixels.
     */
    public int getY() {
        return mY;
    }
}
