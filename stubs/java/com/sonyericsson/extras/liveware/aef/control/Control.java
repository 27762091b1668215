/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.aef.control;

/**
 * Constants of the control protocol between a host application (the accessory's manager app) and
 * an extension: the intents each side sends, their extras, and the touch and key codes they carry.
 * <p>
 * Host to extension, each with {@link Intents#EXTRA_AHA_PACKAGE_NAME} and, optionally,
 * {@link Intents#EXTRA_EXTENSION_KEY}: {@link Intents#CONTROL_START_INTENT},
 * {@link Intents#CONTROL_RESUME_INTENT}, {@link Intents#CONTROL_PAUSE_INTENT},
 * {@link Intents#CONTROL_STOP_INTENT}, {@link Intents#CONTROL_TOUCH_EVENT_INTENT},
 * {@link Intents#CONTROL_TAP_EVENT_INTENT} and {@link Intents#CONTROL_KEY_EVENT_INTENT}.
 * <p>
 * Extension to host, sent as broadcasts limited to the host's package, each with
 * {@link Intents#EXTRA_AEA_PACKAGE_NAME}: {@link Intents#CONTROL_DISPLAY_DATA_INTENT} and
 * {@link Intents#CONTROL_STOP_REQUEST_INTENT}.
 */
public final class Control {

    private Control() {
    }

    /**
     * Intent actions, extras and the values they carry.
     */
    public interface Intents {

        /** Host asks the extension to create (if needed) and start its control. */
        String CONTROL_START_INTENT = "com.sonyericsson.extras.liveware.aef.control.START";

        /** Host tells the extension its control is in the foreground on the accessory. */
        String CONTROL_RESUME_INTENT = "com.sonyericsson.extras.liveware.aef.control.RESUME";

        /** Host tells the extension its control has left the foreground. */
        String CONTROL_PAUSE_INTENT = "com.sonyericsson.extras.liveware.aef.control.PAUSE";

        /** Host ends the control: it is stopped and destroyed. */
        String CONTROL_STOP_INTENT = "com.sonyericsson.extras.liveware.aef.control.STOP";

        /**
         * A touch on the accessory's display: {@link #EXTRA_TOUCH_ACTION},
         * {@link #EXTRA_TIMESTAMP}, {@link #EXTRA_X_POS}, {@link #EXTRA_Y_POS}.
         */
        String CONTROL_TOUCH_EVENT_INTENT =
                "com.sonyericsson.extras.liveware.aef.control.TOUCH_EVENT";

        /** A tap on an accessory without display: {@link #EXTRA_TAP_ACTION}, {@link #EXTRA_TIMESTAMP}. */
        String CONTROL_TAP_EVENT_INTENT = "com.sonyericsson.extras.liveware.aef.control.TAP_EVENT";

        /**
         * A key of the accessory: {@link #EXTRA_KEY_ACTION}, {@link #EXTRA_KEY_CODE},
         * {@link #EXTRA_TIMESTAMP}.
         */
        String CONTROL_KEY_EVENT_INTENT = "com.sonyericsson.extras.liveware.aef.control.KEY_EVENT";

        /** Extension sends an image to show: {@link #EXTRA_DATA} holds the PNG bytes. */
        String CONTROL_DISPLAY_DATA_INTENT =
                "com.sonyericsson.extras.liveware.aef.control.DISPLAY_DATA";

        /** Extension asks the host to stop its control. */
        String CONTROL_STOP_REQUEST_INTENT =
                "com.sonyericsson.extras.liveware.aef.control.STOP_REQUEST";

        /** String: package name of the host application (the sender of host intents). */
        String EXTRA_AHA_PACKAGE_NAME = "aha_package_name";

        /** String: package name of the extension (the sender of extension intents). */
        String EXTRA_AEA_PACKAGE_NAME = "aea_package_name";

        /** String: the key the extension registered with; intents with another key are ignored. */
        String EXTRA_EXTENSION_KEY = "extension_key";

        /** byte[]: PNG-compressed image. */
        String EXTRA_DATA = "data";

        /** long: time of the event, in milliseconds. */
        String EXTRA_TIMESTAMP = "timestamp";

        /** int: one of the TOUCH_ACTION_ values. */
        String EXTRA_TOUCH_ACTION = "touch_action";

        /** int: x coordinate of a touch, in display pixels. */
        String EXTRA_X_POS = "x_pos";

        /** int: y coordinate of a touch, in display pixels. */
        String EXTRA_Y_POS = "y_pos";

        /** int: tap action code of the accessory. */
        String EXTRA_TAP_ACTION = "tap_action";

        /** int: one of the KEY_ACTION_ values. */
        String EXTRA_KEY_ACTION = "key_action";

        /** int: one of the {@link KeyCodes}. */
        String EXTRA_KEY_CODE = "key_code";

        /** Touch action: finger down. */
        int TOUCH_ACTION_PRESS = 0;

        /** Touch action: finger held down. */
        int TOUCH_ACTION_LONGPRESS = 1;

        /** Touch action: finger lifted. */
        int TOUCH_ACTION_RELEASE = 2;

        /** Key action: key released. */
        int KEY_ACTION_RELEASE = 1;
    }

    /**
     * Key codes of the accessory's keys.
     */
    public interface KeyCodes {

        /** The back key. */
        int KEYCODE_BACK = 7;
    }
}
