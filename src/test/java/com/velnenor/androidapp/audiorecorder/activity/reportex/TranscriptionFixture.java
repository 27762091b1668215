/*
 * Static helpers for the transcription tests. app() installs the keystore and mounts storage
 * before it returns the Robolectric application. recording and transcribed do their database work
 * on one shared worker thread: the first writes a silent WAV file and inserts its Entry, and the
 * second passes a JSON string built by json to the service's completion method and reads the
 * stored Transcript back. Activities started with start are kept in OPEN until closeActivities
 * tears them down. confirm and notificationText read dialog and notification state through
 * Robolectric shadows.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.stubs.keystore.LocalAndroidKeyStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the transcription tests share: a recording in the app's storage, a transcript stored the
 * way a finished job stores it, and waiting for the app's background work.
 */
public final class TranscriptionFixture {

    /**
     * A single thread runs tasks one at a time in the order they were submitted, so the writes
     * made by recording and transcribed never overlap. It is never shut down.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /**
     * Holds the controllers of started activities, in start order. Only closeActivities empties
     * it, so a test that never calls it leaves its activities here for the next test.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private TranscriptionFixture() {
    }

    public static Application app() {
        // Every call installs the keystore and mounts storage again; the field initializer in
        // TranscriptsTest calls this, and so does every call to transcribed.
        LocalAndroidKeyStore.install();
        FileOpsTesting.mountStorage();
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity through its whole start-up, as Android does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The controller is kept so that closeActivities can later take this activity through the
        // rest of its lifecycle.
        OPEN.add(controller);
        return controller.get();
    }

    /**
     * Stops and destroys the activities a test started, so none of them stays registered on the
     * app's event bus for the next test.
     */
    public static void closeActivities() {
        for (ActivityController<?> controller : OPEN) {
            // The activity is moved through pause, stop and destroy in lifecycle order, starting
            // from the resumed state that setup left it in.
            controller.pause().stop().destroy();
        }
        OPEN.clear();
    }

    /** Runs on a worker thread, as the app does its database work, and waits for the result. */
    public static <T> T background(Callable<T> work) throws Exception {
        // get blocks the calling thread until the task finishes. An exception thrown by the task
        // comes back wrapped in an ExecutionException.
        return WORKER.submit(work).get();
    }

    /** A silent mono WAV recording of the given length in the public storage, with its row. */
    public static Entry recording(String name, long millis) throws Exception {
        return background(() -> {
            String path = AuReApp.getModel().getInternalPublicModel().getFilePath(name);
            // The sample count is millis * 441 / 10, which is 44.1 samples per millisecond. For
            // example, 2000 ms gives 88200 samples, all of them zero. Multiplying before dividing
            // keeps the tenths.
            HostMedia.writeWav(new File(path), (short) 1, new short[(int) (millis * 441 / 10)]);
            Entry entry = new Entry();
            entry.setName(name);
            entry.setProviderType(ProviderType.PUBLIC);
            entry.setFormat(AudioFormat.WAV);
            entry.setChannels((short) 1);
            entry.setDuration(millis);
            entry.setTimestamp(System.currentTimeMillis());
            AuReApp.getModel().getEntryModel().insert(entry);
            // The entry is read back by its URI, so the caller gets the row as it was stored,
            // including the id that transcribed uses.
            return AuReApp.getModel().getEntryModel().getEntry(entry.getUri());
        });
    }

    /** A transcript JSON in the form the backend sends: the words, then speaker changes. */
    public static String json(int[] speakers, String... words) {
        StringBuilder json = new StringBuilder("{\"words\":[");
        for (int i = 0; i < words.length; i++) {
            // Word i starts at i * 0.5 s and ends 0.4 s later, so "two" at index 1 spans 0.5 to
            // 0.9 s. The words are not escaped, so they must not contain quotes or backslashes.
            json.append(i > 0 ? "," : "").append("{\"name\":\"").append(words[i])
                    .append("\",\"start\":").append(i * 0.5).append(",\"end\":")
                    .append(i * 0.5 + 0.4).append(",\"startSample\":0,\"endSample\":0,\"pause\":0}");
        }
        json.append("],\"speakers\":[");
        for (int i = 0; i < speakers.length; i++) {
            // Speaker values are written as given, so new int[] {0} gives "speakers":[0].
            json.append(i > 0 ? "," : "").append(speakers[i]);
        }
        return json.append("]}").toString();
    }

    /** Stores a transcript for the recording through the app's own end of a finished job. */
    public static Transcript transcribed(Entry entry, String json) throws Exception {
        return background(() -> {
            // The transcript is stored through the completion method of the listener service, and
            // then read back by the entry's id, on the same worker thread.
            ReportexGcmListenerService.transcriptionDone(app(), entry.getId(), json);
            return AuReApp.getModel().getTranscriptionModel().getTranscriptByEntryId(entry.getId());
        });
    }

    /** Waits for a dialog other than the given one to show, and taps its OK button. */
    public static void confirm(Dialog before) throws Exception {
        // Passing in the dialog that was latest before the action means an older dialog cannot
        // satisfy this wait; the new dialog must also be an AlertDialog and be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the transcription notification, or null. */
    public static String notificationText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification tagged TRANSCRIBING is read, and the first match is returned. If
        // that notification has no text, String.valueOf gives the string "null" and not null.
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            if ("TRANSCRIBING".equals(posted.getTag())) {
                return String.valueOf(posted.getNotification().extras
                        .getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return null;
    }
}
