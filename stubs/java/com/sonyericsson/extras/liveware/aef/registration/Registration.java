/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.aef.registration;

/**
 * Constants of the registration exchange between a host application and an extension.
 * <p>
 * The host sends {@link Intents#EXTENSION_REGISTER_REQUEST_INTENT} to the extension with
 * {@link Intents#EXTRA_AHA_PACKAGE_NAME}, {@link Intents#EXTRA_HOST_CONTROL_API_VERSION} and
 * {@link Intents#EXTRA_HOST_DEVICES}. When the extension supports one of the host's devices it
 * answers with a broadcast {@link Intents#EXTENSION_REGISTER_INTENT} to the host's package, holding
 * its registration configuration values (each under its own key) and the API extras below.
 */
public final class Registration {

    private Registration() {
    }

    /**
     * Intent actions and extras.
     */
    public interface Intents {

        /** Host asks an extension to register with it. */
        String EXTENSION_REGISTER_REQUEST_INTENT =
                "com.sonyericsson.extras.liveware.aef.registration.REGISTER_REQUEST";

        /** Extension registers with a host. */
        String EXTENSION_REGISTER_INTENT =
                "com.sonyericsson.extras.liveware.aef.registration.REGISTER";

        /** String: package name of the host application. */
        String EXTRA_AHA_PACKAGE_NAME = "aha_package_name";

        /** int: highest control API version the host offers. */
        String EXTRA_HOST_CONTROL_API_VERSION = "host_control_api_version";

        /**
         * String: JSON array of the host's accessories, each
         * {@code {"displays":[{"width":W,"height":H}],"taps":[A,...]}}.
         */
        String EXTRA_HOST_DEVICES = "host_devices";

        /** int: control API version the extension needs at least. */
        String EXTRA_REQUIRED_CONTROL_API_VERSION = "required_control_api_version";

        /** int: control API version the extension asks for when the host offers it. */
        String EXTRA_TARGET_CONTROL_API_VERSION = "target_control_api_version";

        /** int: sensor API version the extension needs. */
        String EXTRA_REQUIRED_SENSOR_API_VERSION = "required_sensor_api_version";

        /** int: widget API version the extension needs. */
        String EXTRA_REQUIRED_WIDGET_API_VERSION = "required_widget_api_version";

        /** boolean: the control handles the back key itself. */
        String EXTRA_CONTROL_INTERCEPTS_BACK_BUTTON = "control_intercepts_back_button";

        /** boolean: the control supports the accessory's low power mode. */
        String EXTRA_LOW_POWER_SUPPORT = "low_power_support";
    }
}
