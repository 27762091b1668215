/*
 * Maps each recording source to the path of the data service its recording goes to: MOBILE, EUGENE
 * and MICROPHONE_TEST share the mobile path, and PICKER alone has the picker path. The paths are
 * fixed per constant and read back through dataServicePath.
 */
package com.velnenor.androidapp.audiorecorder.shared.model.resource;

/**
 * Lists the sources a recording can be started from. Sources that feed the same recording
 * service share its data service path, so a recording from one of them is not counted as a
 * conflict by the others.
 * <p>
 * Constants are parcelled by name and by ordinal, so they must be neither renamed nor reordered.
 */
public enum MicrophoneProvider {

    /**
     * The phone's own microphone, recording from the app.
     */
    MOBILE(MicrophoneProvider.MOBILE_SERVICE_PATH),

    /**
     * A recording controlled from the Eugene headset, which records through the app's service.
     */
    EUGENE(MicrophoneProvider.MOBILE_SERVICE_PATH),

    /**
     * A recording requested by another app through the picker, which owns its recording.
     */
    PICKER(MicrophoneProvider.PICKER_SERVICE_PATH),

    /**
     * The microphone test in the settings, which reports itself as MOBILE.
     */
    MICROPHONE_TEST(MicrophoneProvider.MOBILE_SERVICE_PATH);

    /**
     * A compile-time constant, so the qualified references in the constant arguments above get its
     * value even though enum constants are built before the other static fields.
     */
    private static final String MOBILE_SERVICE_PATH = "/recorder/mobile";

    private static final String PICKER_SERVICE_PATH = "/recorder/picker";

    private final String mDataServicePath;

    MicrophoneProvider(String dataServicePath) {
        mDataServicePath = dataServicePath;
    }

    /**
     * Gets the path of the service the recorded data of this source goes to.
     *
     * @return the data service path.
     */
    public String dataServicePath() {
        return mDataServicePath;
    }
}
