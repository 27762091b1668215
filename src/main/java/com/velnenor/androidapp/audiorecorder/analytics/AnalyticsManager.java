/*
 * Turns each kind of usage event into a text line and hands it to the project log at debug level.
 * Every public method only picks a fixed category string and passes its arguments to sendEvent,
 * which joins category, action and optional label. Enum arguments appear through toString, which
 * for the dimension enums is the constant name. The manager keeps no state, so calls may come in
 * any order.
 */
package com.velnenor.androidapp.audiorecorder.analytics;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.analytics.dimension.Action;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.FileOption;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.OptionScreen;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingDevice;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingQuality;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.Log;

/**
 * Records the usage events of the application.
 * <p>
 * No analytics service is connected, so every event is written to the project log
 * ({@link Log}) as one line "category: action [label]" and goes nowhere else. Events are never
 * sent off the device.
 */
public class AnalyticsManager {

    /**
     * Category texts open each log line; changing one changes every line written for that kind of
     * event.
     */
    private static final String CATEGORY_SCREEN_VIEW = "Screen view";
    private static final String CATEGORY_ACTION = "Action";
    private static final String CATEGORY_FILE_OPTION = "File option";
    private static final String CATEGORY_MOVE_OPTION = "Move option";
    private static final String CATEGORY_PLAYER_START = "Player start";
    private static final String CATEGORY_MICROPHONE_TEST_START = "Microphone test start";
    private static final String CATEGORY_RECORDING_START = "Recording start";
    private static final String CATEGORY_TRANSCRIPTION = "Transcription";
    private static final String CATEGORY_ONBOARDING = "Onboarding";

    /**
     * Creates the manager. AuReApp keeps a single instance.
     *
     * @param context The application context. Nothing is bound to it, as no analytics service
     *                is used, so it is not kept.
     */
    public AnalyticsManager(Context context) {
    }

    /**
     * Records that a screen was shown.
     *
     * @param screen The screen shown.
     */
    public void sendScreenView(ApplicationScreen screen) {
        // For the recorder tab this writes "Screen view: RECORDER"; screen views never carry a
        // label.
        sendEvent(CATEGORY_SCREEN_VIEW, screen, null);
    }

    /**
     * Records a user action.
     *
     * @param action The action.
     */
    public void sendAction(Action action) {
        sendEvent(CATEGORY_ACTION, action, null);
    }

    /**
     * Records a user action with a label, such as the product id of a purchase step.
     *
     * @param action The action.
     * @param label  The label of the action.
     */
    public void sendAction(Action action, String label) {
        sendEvent(CATEGORY_ACTION, action, label);
    }

    /**
     * Records that an option was applied to a recording.
     *
     * @param option The option chosen.
     * @param screen Where the option was chosen.
     */
    public void sendFileOption(FileOption option, OptionScreen screen) {
        // The screen becomes the label by its name, and a null screen drops the label. Example:
        // CROP from SNACKBAR logs "File option: CROP [SNACKBAR]", and with a null screen only
        // "File option: CROP".
        sendEvent(CATEGORY_FILE_OPTION, option, screen != null ? screen.name() : null);
    }

    /**
     * Records that recordings were moved to another storage.
     *
     * @param type The storage the recordings were moved to.
     */
    public void sendMoveOption(ProviderType type) {
        // The storage type is the action, written through its toString, with no label.
        sendEvent(CATEGORY_MOVE_OPTION, type, null);
    }

    /**
     * Records that playback was started.
     *
     * @param screen The screen playback was started from.
     */
    public void sendPlayerStart(ApplicationScreen screen) {
        sendEvent(CATEGORY_PLAYER_START, screen, null);
    }

    /**
     * Records that the microphone test was started.
     *
     * @param screen The screen the test was started from.
     */
    public void sendMicrophoneTestStart(ApplicationScreen screen) {
        sendEvent(CATEGORY_MICROPHONE_TEST_START, screen, null);
    }

    /**
     * Records that a recording was started.
     *
     * @param quality The quality of the recording.
     * @param device  The device the recording was started from.
     */
    public void sendRecordingStart(RecordingQuality quality, RecordingDevice device) {
        // Quality is the action and the device name is the label. A WAV recording from the phone,
        // mapped through RecordingQuality.fromAudioFormat, logs "Recording start: SUPERIOR
        // [DEVICE]".
        sendEvent(CATEGORY_RECORDING_START, quality, device != null ? device.name() : null);
    }

    /**
     * Records a step of the transcription service, such as a result or a settings row pressed.
     *
     * @param action The description of the step.
     */
    public void sendTranscriptionAction(String action) {
        // Free text is logged as given, so the same step spelled two ways gives two different
        // lines.
        sendEvent(CATEGORY_TRANSCRIPTION, action, null);
    }

    /**
     * Records the outcome of the transcription sign-up.
     *
     * @param action The description of the outcome.
     */
    public void sendOnboardingAction(String action) {
        sendEvent(CATEGORY_ONBOARDING, action, null);
    }

    /**
     * Writes one event to the log; a {@code null} action is written as "null".
     */
    private void sendEvent(String category, Object action, String label) {
        // The label is added only when it is not null. With label "sku_a", SKU_PURCHASE gives
        // "Action: SKU_PURCHASE [sku_a]".
        StringBuilder event = new StringBuilder(category).append(": ").append(action);
        if (label != null) {
            event.append(" [").append(label).append(']');
        }
        Log.get().d(event.toString());
    }
}
