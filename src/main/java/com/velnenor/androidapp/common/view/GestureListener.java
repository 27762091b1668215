/*
 * Receives gesture callbacks as plain numbers: positions for taps, presses and moves, and
 * velocities for flings.
 */
package com.velnenor.androidapp.common.view;

public interface GestureListener {
    public void onDown(float x, float y);

    public void onFling(float velocityX, float velocityY);

    public void onLongPress(float x, float y);

    public void onScroll(float x, float y);

    public void onSingleTap(float x, float y);

    public void onUp(float x, float y);
}
