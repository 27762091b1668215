package com.velnenor.androidapp.audiorecorder.activity.picker.state;

// CHECKSTYLE:OFF No constructor required in final class.
public final class PickerStateFactory {

    private PickerStateFactory() {
    }

    // CHECKSTYLE:ON

    /**
     * Creates a Picker state depending on the record limit passed to the function.
     *
     * @param recordLimit the record limit
     * @return A Picker state object. The object is either a CountdownState object,
     *         if the record limit is greater than zero, or a UnlimitedState object
     *         if the record limit is equal to or less than zero.
     */
    public static PickerState create(long recordLimit) {

        /*
         * Check if the record limit is greater than zero,
         * and if it is a "Countdown state" must be created.
         * Otherwise an "Unlimited state" will be created
        */
        return recordLimit > 0 ? CountdownState.getInstance() : UnlimitedState.getInstance();
    }

}
