package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.graphics.Rect;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class representing a touch area and it's action.
 */
public class TouchButton {

    private static final String INVALID_ID_MESSAGE = "ID must be unique and positive (%d)";

    private int mResouce;

    private Rect mButtonPosition;

    /**
     * -10 marks a button created without an id; validateId rejects negatives, so it can never
     * clash with an assigned id.
     */
    private int mId = -10;

    private OnTouchListener mOnTouchListener;

    /**
     * Interface definition for a callback to be invoked when a touch button {@link TouchButton}
     * is touched.
     */
    public interface OnTouchListener {

        /**
         * Called when a touch button has been touched.
         *
         * @param event The touch event.
         */
        void onTouch(ControlTouchEvent event);
    }

    private boolean mIsEnable = true;

    /**
     * Create a new touch button ({@link TouchButton}) and add it to the button list.
     */
    public TouchButton() {
        // The shared list is created lazily, so a button built after reset() starts a fresh list.
        if (TouchButton.sButtonList == null) {
            TouchButton.sButtonList = new ArrayList<>();
        }
        TouchButton.sButtonList.add(this);
    }

    /**
     * Create a new touch button ({@link TouchButton}).
     *
     * @param id to be used to uniquely identify the touch button ({@link TouchButton})
     * @throws IllegalArgumentException if the id can not be used
     */
    public TouchButton(int id) {
        if (TouchButton.sButtonList == null) {
            TouchButton.sButtonList = new ArrayList<>();
        }
        // Validation runs before this button joins the list, so it is only compared against
        // others; a rejected id leaves nothing registered.
        validateId(id);

        mId = id;
        TouchButton.sButtonList.add(this);
    }

    private void validateId(int id) {
        // Zero is accepted; only negative ids are refused, with the same message as a duplicate.
        if (id < 0) {
            throw new IllegalArgumentException(String.format(INVALID_ID_MESSAGE, id));
        }
        if (TouchButton.sButtonList != null) {
            for (TouchButton button : TouchButton.sButtonList) {
                if (button != null && button.mId == id) {
                    throw new IllegalArgumentException(String.format(INVALID_ID_MESSAGE, id));
                }
            }
        }
    }

    /**
     * Set image resource for the button ({@link TouchButton}).
     *
     * @param resId Image resource id.
     */
    public void setResource(int resId) {
        mResouce = resId;
    }

    /**
     * Set {@link OnTouchListener} for the button ({@link TouchButton}).
     *
     * @param listener OnTouchListener
     */
    public void setOnTouchListener(OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    /**
     * Get image resource for the button ({@link TouchButton}).
     *
     * @return Image resource
     */
    public int getResource() {
        return mResouce;
    }

    /**
     * Get id for the button ({@link TouchButton}).
     *
     * @return Id for the button
     */
    public int getId() {
        return mId;
    }

    /**
     * Set id for the button ({@link TouchButton}) to a specific value.
     *
     * @param id to be used to uniquely identify the touch button ({@link TouchButton})
     * @throws IllegalArgumentException if the id can not be used
     */
    public void setId(int id) {
        // The button is already in the list, so setting its own current id again counts as a
        // duplicate and throws.
        validateId(id);
        mId = id;
    }

    /**
     * Get position for the button ({@link TouchButton}).
     *
     * @return Position for the button
     */
    public Rect getPosition() {
        return mButtonPosition;
    }

    /**
     * Set position for the button ({@link TouchButton}).
     *
     * @param left   the x position of the left side of the rectangle
     * @param top    the y position of the top side of the rectangle
     * @param right  the width of the rectangle
     * @param bottom the height of the rectangle
     */
    public void setPosition(int left, int top, int right, int bottom) {
        // right and bottom are a width and height, not edges: setPosition(10, 20, 30, 40) gives
        // Rect(10, 20, 40, 60).
        mButtonPosition = new Rect(left, top, left + right, top + bottom);
    }

    /**
     * Set enabled for button ({@link TouchButton}).
     *
     * @param enable state for the button
     */
    public void setEnable(boolean enable) {
        mIsEnable = enable;
    }


    public boolean isEnable() {
        return mIsEnable;
    }

    /**
     * Call OnTouchListener's callback method {@link OnTouchListener#onTouch(ControlTouchEvent)}.
     *
     * @param action The touch event that touched the button.
     */
    public boolean performClick(ControlTouchEvent action) {
        // Unlike checkTouchEvent, this ignores position; it returns false when disabled or when no
        // listener is set.
        if (mIsEnable && mOnTouchListener != null) {
            mOnTouchListener.onTouch(action);
            return true;
        }
        return false;
    }

    private void checkTouchEvent(ControlTouchEvent event) {
        // Rect.contains includes the left and top edges but excludes the right and bottom ones.
        if (mIsEnable && mButtonPosition != null && mButtonPosition.contains(event.getX(), event.getY())) {
            if (mOnTouchListener != null) {
                mOnTouchListener.onTouch(event);
            }
        }
    }

    private static ArrayList<TouchButton> sButtonList;

    /**
     * Method to be called for Touch event.
     *
     * @param event The touch event to be check for pressed buttons.
     */
    public static void onTouch(ControlTouchEvent event) {
        if (sButtonList != null && event != null) {
            // Listeners run over a copy, so one that adds or removes buttons cannot break this
            // loop.
            ArrayList<TouchButton> buttonList = (ArrayList<TouchButton>) sButtonList.clone();
            Iterator<TouchButton> iter = buttonList.iterator();
            while (iter.hasNext()) {
                TouchButton button = iter.next();
                if (button != null) {
                    button.checkTouchEvent(event);
                }
                // This only empties the copy; sButtonList keeps every button, so every hit button
                // is notified, not only the first.
                iter.remove();
            }
        }
    }

    /**
     * Returns the button ({@link TouchButton}) with the specified id.
     *
     * @param id to be found
     * @return the button ({@link TouchButton}) found or null if not found
     */
    public static TouchButton get(int id) {
        if (sButtonList != null) {
            Iterator<TouchButton> iter = sButtonList.iterator();
            while (iter.hasNext()) {
                TouchButton button = iter.next();
                // Buttons without an id all share -10, so get(-10) returns the first of them.
                if (button != null && button.mId == id) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Removes the button ({@link TouchButton}) with the specified id from the button list.
     *
     * @param id to be removed
     * @return {@code true} if the button list contained the specified button, {@code false} otherwise
     */
    public static boolean remove(int id) {
        if (sButtonList != null) {
            Iterator<TouchButton> iter = sButtonList.iterator();
            while (iter.hasNext()) {
                TouchButton button = iter.next();
                if (button != null && button.mId == id) {
                    // Removes the first match only; ids set through the constructor or setId are
                    // unique, so at most one exists.
                    return sButtonList.remove(button);
                }
            }
        }
        return false;
    }

    /**
     * Reset the static internal button list.
     */
    public static void reset() {
        if (sButtonList != null) {
            sButtonList.clear();
            // Nulling the list lets the next constructor start an empty one.
            sButtonList = null;
        }
    }
}
