/*
 * Runs the transcription flow against a local ReportexServer started by BackendFixture. Each test
 * signs in with a set number of credit minutes, makes a recording through the fixture, and then
 * drives ReportexActivity, a push message, or a fresh call to the application's onCreate. Results
 * are checked on the server (request counts, remaining minutes, queued push messages) and in the
 * app's operation and transcript tables, read off the main thread through background(). tearDown
 * closes activities and stops the server, so every test must have called signIn.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.saveOperations;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptionFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.reportex.BackendFixture;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.stubs.backend.ReportexServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Transcribing a recording against the local backend: the credit check, the upload of the
 * compressed file, the request, and the transcript reaching the app by push or on app start.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportexActivityTest {

    /**
     * The account the server is seeded with; also used to ask the server for its remaining
     * minutes.
     */
    private static final String EMAIL = "ann@example.com";

    private final Application mApp = app();
    /**
     * Set only by signIn; tearDown stops it.
     */
    private ReportexServer mServer;

    @After
    public void tearDown() {
        closeActivities();
        mServer.stop();
    }

    private void signIn(int minutes) throws Exception {
        // The credit minutes follow the last colon of the account line given to the server.
        mServer = BackendFixture.start(EMAIL + ":secret:" + minutes);
        // Waits for the login callback, so the session exists before any screen opens.
        BackendFixture.signIn(done -> AuReApp.getNetworkManager().login(EMAIL, "secret", done));
    }

    private ReportexActivity open(Entry entry) throws Exception {
        ReportexActivity activity = start(ReportexActivity.class,
                ReportexActivity.getActivityIntent(mApp, entry.getId()));
        // Either outcome ends the wait: the activity finishes when the credit is too short, and
        // otherwise shows its fragment.
        waitFor(() -> activity.isFinishing() || activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) != null);
        return activity;
    }

    /** Picks the first language, taps Transcribe and confirms the upload. */
    private void transcribe(Entry entry) throws Exception {
        ReportexActivity activity = open(entry);
        RecyclerView languages = activity.findViewById(R.id.language_list);
        languages.getChildAt(0).performClick();
        // Kept so confirm can tell the upload dialog from one that was already showing.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.transcribe_button).performClick();
        confirm(before);
        // The transcribing notification appears only once the upload and the request are done.
        waitFor(() -> text(R.string.AURE_TRANSCRIPTION_TRANSCRIBING).equals(notificationText()));
        // The activity closes itself once the job is sent.
        assertTrue(activity.isFinishing());
    }

    private String text(int id) {
        return mApp.getString(id);
    }

    private Operation operation(Entry entry) throws Exception {
        return background(() -> {
            // The cursor is closed by try-with-resources; only the first row is read, and an entry
            // with no operation gives null.
            try (Cursor c = AuReApp.getModel().getOperationModel().getOperations(entry.getUri())) {
                return c.moveToFirst() ? AuReApp.getModel().getOperationModel().fromCursor(c) : null;
            }
        });
    }

    private Transcript stored(Entry entry) throws Exception {
        return background(() -> AuReApp.getModel().getTranscriptionModel()
                .getTranscriptByEntryId(entry.getId()));
    }

    @Test
    public void enoughMinutes_uploadsTheCompressedRecordingAndRequestsItsTranscript()
            throws Exception {
        signIn(5);
        Entry entry = recording("Memo.wav", 2000);
        transcribe(entry);

        assertEquals(1, mServer.getRequestCount("/edit/uploadorigin"));
        assertEquals(1, mServer.getRequestCount("/edit/android-transcribe"));
        // A 2000 ms recording costs one whole minute, so 5 minutes of credit leave 4.
        assertEquals(4f, mServer.getMinutes(EMAIL), 0f);
        Operation operation = operation(entry);
        assertEquals(OperationType.TRANSCRIPT, operation.getOperationType());
        assertEquals(OperationMessage.TRANSCRIBING_STARTED, operation.getMessage());
    }

    @Test
    public void pushMessage_storesTheTranscriptEncrypted() throws Exception {
        signIn(5);
        Entry entry = recording("Memo.wav", 2000);
        transcribe(entry);
        // Delivered as the push service would: the message data, and the sender the app asked its
        // token for.
        Intent push = new Intent(mApp, ReportexGcmListenerService.class)
                .putExtra("from", text(R.string.gcm_defaultSenderId));
        // Copies every data pair of the first queued push message onto the intent as extras.
        mServer.takePushMessages().get(0).data.forEach(push::putExtra);
        // Created and given one start command with start id 1, as the system would deliver it.
        Robolectric.buildService(ReportexGcmListenerService.class, push).create()
                .startCommand(0, 1);
        waitFor(() -> stored(entry) != null);

        Transcript transcript = stored(entry);
        assertEquals("Memo", transcript.getTitle());
        // Stored encrypted; the placeholder text shows only after decryption.
        assertFalse(transcript.getEncryptedTranscript().contains("placeholder"));
        assertTrue(transcript.getDecryptedTranscript(mApp).contains("\"name\":\"placeholder\""));
        // Found under the name of the compressed upload at the first try.
        assertEquals(1, mServer.getRequestCount("/edit/textfile"));
        // The notification comes before the operation row.
        waitFor(() -> text(R.string.AURE_TRANSCRIPTION_TRANSCRIPTION_DONE).equals(notificationText())
                && operation(entry).getMessage() == OperationMessage.TRANSCRIPTION_FINISHED);
    }

    @Test
    public void appStart_completesAnOutstandingTranscription() throws Exception {
        signIn(5);
        Entry entry = recording("Memo.wav", 2000);
        transcribe(entry);

        // Calling onCreate again acts as an app start in the same process, which picks up the
        // transcription still marked as started.
        mApp.onCreate();
        // The transcript is stored first, then its operation row is written.
        waitFor(() -> stored(entry) != null
                && operation(entry).getMessage() == OperationMessage.TRANSCRIPTION_FINISHED);
    }

    @Test
    public void tooFewMinutes_sendsTheUserToBuyTime() throws Exception {
        signIn(1);
        // A started minute counts as a whole one: one minute of credit covers 60 000 ms only.
        assertFalse(open(recording("Exact.wav", 60000)).isFinishing());

        // 60 001 ms needs a second minute, so the activity finishes and sends the user to
        // SkuActivity.
        assertTrue(open(recording("Over.wav", 60001)).isFinishing());
        assertEquals(SkuActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outstandingJob_failsOnlyAfterAnHourWithoutTranscript() throws Exception {
        signIn(5);
        Entry old = recording("Old.wav", 2000);
        Entry recent = recording("Recent.wav", 2000);
        background(() -> {
            for (Entry entry : new Entry[] {old, recent}) {
                Operation op = Operation.fromEntry(OperationType.TRANSCRIPT, entry);
                op.setMessage(OperationMessage.TRANSCRIBING_STARTED);
                op.addParameter("entryId", entry.getId());
                // 61 and 59 minutes old, one on each side of the one-hour limit.
                long age = entry == old ? 61 : 59;
                // Backdating the timestamp is what makes the job outstanding for that long.
                op.setTimestamp(System.currentTimeMillis() - age * 60 * 1000);
                AuReApp.getModel().getOperationModel().insert(op);
            }
            return null;
        });

        mApp.onCreate();
        waitFor(() -> operation(old).getMessage() == OperationMessage.TRANSCRIPTION_ERROR);

        // The job younger than an hour keeps waiting untouched.
        assertEquals(OperationMessage.TRANSCRIBING_STARTED, operation(recent).getMessage());
        // A failed job stores no transcript.
        assertNull(stored(old));
        assertEquals(text(R.string.AURE_TRANSCRIPTION_TRANSCRIPTION_FAILED), notificationText());
    }

    /** On start the app drops a stale save row but keeps the outstanding transcription's row. */
    @Test
    public void startupCleanUp_keepsTheOutstandingTranscription() throws Exception {
        signIn(5);
        Entry entry = recording("Memo.wav", 2000);
        background(() -> {
            Operation op = Operation.fromEntry(OperationType.TRANSCRIPT, entry);
            op.setMessage(OperationMessage.TRANSCRIBING_STARTED);
            op.addParameter("entryId", entry.getId());
            AuReApp.getModel().getOperationModel().insert(op);
            AuReApp.getModel().getOperationModel()
                    .insert(Operation.fromEntry(OperationType.SAVE_FILE, entry));
            return null;
        });

        // Only the operation model's start-up step runs here, not a whole app start.
        AuReApp.getModel().getOperationModel().onModelCreated();
        // The SAVE_FILE row is the one that start-up clean-up removes.
        waitFor(() -> saveOperations().isEmpty());

        // The transcription's row survives the clean-up.
        assertEquals(OperationType.TRANSCRIPT, operation(entry).getOperationType());
    }
}
