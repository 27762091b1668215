package com.velnenor.venturus.companion.controlextension;

import android.graphics.BitmapFactory;

/**
 * The manager of {@link ControlExtensionManaged} controls: it tells them the size and format of
 * the accessory's display they draw for.
 */
public interface ControlExtensionManager {

    /**
     * @return the display width, in pixels.
     */
    int getDisplayWidth();

    /**
     * @return the display height, in pixels.
     */
    int getDisplayHeight();

    /**
     * @return the drawable resource drawn behind every control's layout, or 0 for none.
     */
    int getBackgroundDefaultResource();

    /**
     * @return the options whose {@code inPreferredConfig} is the format of the images sent to
     *         the display.
     */
    BitmapFactory.Options getBitmapOptions();

    /**
     * @return the period of the controls' timer task, in milliseconds.
     */
    long getViewFinderUpdateRate();
}
