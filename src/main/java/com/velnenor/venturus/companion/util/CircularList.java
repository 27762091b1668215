package com.velnenor.venturus.companion.util;

import java.util.ArrayList;

/**
 * 
 * The Circular list is a structure that allows the developer to have a
 * short-term memory with fast access to the values. The implementation is
 * very convenient when a developer needs to have a backward and forward
 * element access.
 *
 * @see ArrayList
 *
 * @param <T> type of the list's elements
 */

public class CircularList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1877025122238166941L;

    /**
     * Starts at 0, but next() first moves forward, so the first call returns element 1 when there
     * are two or more.
     */
    private int mCurrentIndex = 0;
    private int mInitialIndex = 0;

    /**
     * This method gets the next element into the list.
     * If the position is bigger than the list's bound
     * the position is reset to the beginning. The access doesn't throws
     * exceptions. If the list is empty the method returns null.
     *
     * @return the next element or null if list is empty.
     */
    public T next() {
        T newValue = null;
        if (!super.isEmpty()) {
            // Wraps from the last index to 0.
            if (++mCurrentIndex >= super.size()) {
                mCurrentIndex = 0;
            }
            newValue = super.get(mCurrentIndex);
        }

        return newValue;
    }

    /**
     * This method get the previous element of the list. The structure itinerary
     * keeps the same direction. If the bound is reach in the reverse way a
     * positive reset is made to the final element.
     *
     * @return the previous element if found or null.
     */
    public T previous() {
        T oldValue = null;

        if (!super.isEmpty()) {
            // Wraps from 0 to the last index.
            if (--mCurrentIndex < 0) {
                mCurrentIndex = super.size() - 1;
            }
            oldValue = super.get(mCurrentIndex);
        }

        return oldValue;
    }

    /**
     * Reset the itinerary to the initial element.
     */
    public void reset() {
        mCurrentIndex = mInitialIndex;
    }

    /**
     * Get the current element.
     *
     * @return the current element
     */
    public T getCurrent() {
        // Unlike next() and previous(), this throws if the list is empty or the index is past the
        // end after removals.
        return this.get(mCurrentIndex);
    }

    /**
     * Method to set the lists' reset position.
     * If the element doesn't exist then it's added.
     *
     * @param element already or will be into the list
     */
    public void setInitial(T element) {
        if (!super.contains(element)) {
            // The new element goes at the end, so its index becomes the initial position.
            add(element);
        }

        // indexOf gives the first match, so with duplicates the first occurrence wins.
        this.mInitialIndex = super.indexOf(element);
    }

    /**
     * Index of the list's current element.
     *
     * @return the index
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Set the position of the current element to pass as a parameter
     *
     * @param index position of the element.
     */
    public void setIndex(int index) {
        // Out of range indices are ignored silently; a negative index is still accepted.
        if (super.size() > index) {
            mCurrentIndex = index;
        }
    }

    @Override
    public void clear() {
        super.clear();
        // The current index is not reset, so getCurrent() can fail after clear() until reset() or
        // setIndex() is called.
        mInitialIndex = 0;
    }
}
