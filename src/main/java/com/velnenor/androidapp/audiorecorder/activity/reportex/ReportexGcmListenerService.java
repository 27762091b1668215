/*
 * Handles push messages about a recording's transcription and records the outcome.
 * onMessageReceived accepts only the configured project sender and reads the recording id and
 * message type. On a done message it fetches the transcript text from the server. A fetched text
 * goes to transcriptionDone, while a failed fetch or a failed message goes to transcriptionFailed.
 * Both paths send an analytics action, show a transcription notification and insert an Operation
 * record for the entry; the done path first stores the text through the entry's Transcript object.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.android.gms.gcm.GcmListenerService;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.TranscriptModel;
import com.velnenor.androidapp.audiorecorder.notification.TranscriptionNotificationBuilder;
import com.velnenor.androidapp.audiorecorder.reportex.AudioCompressor;
import com.velnenor.androidapp.audiorecorder.reportex.NetworkManager;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.common.Log;

import java.util.Collections;

/**
 * Listen to messages from Google Cloud Messaging containing Speechmatics progress.
 */
public class ReportexGcmListenerService extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param from SenderID
     * @param data Data bundle containing message data as key/value pairs.
     */

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String gcmProjectId = getString(R.string.AURE_GCM_PROJECT_ID);

        // Messages from any other sender id are dropped after logging.
        if (!gcmProjectId.equals(from)) {
            Log.get().e("Unknown sender");
            return;
        }

        long id;
        try {
            // Long.parseLong throws NumberFormatException for a null string too, so a missing id
            // and a non-numeric one both end here.
            id = Long.parseLong(data.getString("recordingEntryId"));
        } catch (NumberFormatException nfe) {
            Log.get().e("Missing/incorrect bundle data");
            return;
        }

        String type = data.getString("type");
        if (type == null) {
            Log.get().e("Missing bundle data");
            return;
        }

        // Types other than the two below match no case and are ignored.
        switch (type) {
            case "transcription-done":
                // getTranscript makes blocking network requests on this thread; its null result
                // turns a done message into a failure report.
                String transcript = getTranscript(id);

                if (transcript != null) {
                    transcriptionDone(this, id, transcript);
                } else {
                    transcriptionFailed(id);
                }
                break;
            case "transcription-failed":
                transcriptionFailed(id);
                break;
        }
    }

    /**
     * Stores the transcript and reports the finished transcription.
     *
     * @param id        the Id of the recording
     */
    @WorkerThread
    public static void transcriptionDone(Context context, long id, @NonNull String transcript) {
        AuReApp.getAnalyticsManager().sendTranscriptionAction("Transcription success");
        // The transcript is stored before the notification and operation record are created.
        persistTranscript(context, id, transcript);

        AuReApp.getNotificationManager().notifyTranscription(TranscriptionNotificationBuilder.TranscriptionState.DONE);
        Entry entry = AuReApp.getModel().getEntryModel().getEntry(id);
        Operation operation = Operation.fromEntry(OperationType.TRANSCRIPT, entry);
        operation.setOperationStatus(OperationStatus.SUCCESS);
        operation.setMessage(OperationMessage.TRANSCRIPTION_FINISHED);
        AuReApp.getModel().getOperationModel().insert(operation);
    }


    /**
     * Reports a failed transcription.
     *
     * @param id        the Id of the recording
     */
    @WorkerThread
    public static void transcriptionFailed(long id) {
        transcriptionFailed(id, TranscriptionNotificationBuilder.TranscriptionState.FAILED);
    }

    /**
     * Reports a failed transcription with the given notification state.
     *
     * @param id        the Id of the recording
     * @param state     the notification state to show
     */
    @WorkerThread
    public static void transcriptionFailed(long id, TranscriptionNotificationBuilder.TranscriptionState state) {
        AuReApp.getAnalyticsManager().sendTranscriptionAction("Transcription failed");
        AuReApp.getNotificationManager().notifyTranscription(state);
        Entry entry = AuReApp.getModel().getEntryModel().getEntry(id);
        Operation operation = Operation.fromEntry(OperationType.TRANSCRIPT, entry);
        operation.setOperationStatus(OperationStatus.SUCCESS);
        // The error message is what tells this record apart from the one transcriptionDone
        // inserts.
        operation.setMessage(OperationMessage.TRANSCRIPTION_ERROR);
        AuReApp.getModel().getOperationModel().insert(operation);
    }


    /**
     * Requests the transcript text file named after the entry, with .txt appended to the
     * URI-encoded name. WAV entries are first looked up under the name
     * AudioCompressor.changeExtension returns.
     */
    @Nullable
    public static String getTranscript(long id) {
        NetworkManager networkManager = AuReApp.getNetworkManager();
        AuReModel model = AuReApp.getModel();
        Entry entry = model.getEntryModel().getEntry(id);
        String name = entry.getName();
        String fileName = entry.getFormat().isWav() ? AudioCompressor.changeExtension(name) : name;

        NetworkManager.NetworkResult result = networkManager.doGetRequest("edit/textfile",
                Collections.singletonMap("FileName", Uri.encode(fileName) + ".txt"));

        // Retry with the original file name.
        if (result != null && result.success == false) {
            result = networkManager.doGetRequest("edit/textfile",
                    Collections.singletonMap("FileName", Uri.encode(entry.getName()) + ".txt"));
        }

        // Returns the body only when a response reports success, otherwise null.
        return result != null && result.success ? result.responseBody : null;
    }

    /**
     * Reuses the entry's existing transcript record when there is one, otherwise creates one with
     * the entry's timestamp and simple name; either way the text is set and the object is passed
     * to insert.
     */
    private static void persistTranscript(Context context, long id, @NonNull String transcript) {
        TranscriptModel transcriptModel = AuReApp.getModel().getTranscriptionModel();
        Transcript transcriptObj = transcriptModel.getTranscriptByEntryId(id);

        Entry entry = AuReApp.getModel().getEntryModel().getEntry(id);
        if (transcriptObj == null) {
            transcriptObj = new Transcript();
            transcriptObj.setEntryId(id);
            transcriptObj.setTimestamp(entry.getTimestamp());
            transcriptObj.setTitle(entry.getSimpleName());
        }

        transcriptObj.encryptAndSetTranscript(context, transcript);
        transcriptModel.insert(transcriptObj);
    }
}
