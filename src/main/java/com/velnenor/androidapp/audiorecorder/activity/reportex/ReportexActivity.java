/*
 * Lets the user submit one recorded entry for transcription. onCreate either hands off to an
 * existing transcript, refuses when offline, or loads the balance and recording duration through
 * the command queue, then shows ReportexFragment or sends the user to SkuActivity. A
 * TranscribeEvent from the fragment triggers a file-size check and an optional confirmation
 * dialog, then submitRecordingForTranscription. That method records an operation, compresses WAV
 * audio, uploads the file and sends the transcription request with a GCM token. Model and network
 * work sits in each command's run(), and onFinish receives its boolean to update views or show
 * dialogs.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.iid.InstanceID;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.AureActivity;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.TranscribeEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.TranscriptSelectedEvent;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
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
import com.velnenor.androidapp.common.command.CommandQueue;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity for setting up transcription.
 */
public class ReportexActivity extends AureActivity {

    /**
     * Size in bytes (decimal 10 MB) above which the upload confirmation dialog is shown even when
     * the settings flag for it is off.
     */
    private static final long UPLOAD_FILE_SIZE_WARNING_LIMIT = 10000000L;

    // Largest file size accepted for upload.
    private static final int HUNDRED_MEGA_BYTE = 100 * 1024 * 1024;

    /**
     * Used both as the intent extra key and, in sendTranscriptionRequest, as the request parameter
     * name for the entry id.
     */
    private static final String RECORDING_ENTRY_ID = "recordingEntryId";
    /**
     * Created on every onCreate, including recreation, so onEvent can queue work after a restore
     * too.
     */
    private CommandQueue mCommandQueue;
    /**
     * Written by the loading command in onCreate and read by updateShownFragment once that command
     * finishes; stays 0 if it never ran.
     */
    private long mDurationMilliseconds;
    /**
     * Balance in minutes, compared against the recording length rounded up to whole minutes.
     */
    private float mBalanceMins;

    /**
     * @param context used to start activity
     * @param recordingEntryId entry id which should be transcribed.
     */
    public static void startActivity(@NonNull Context context, long recordingEntryId) {
        context.startActivity(getActivityIntent(context, recordingEntryId));
    }

    /**
     * @param context used to create intent
     * @param recordingEntryId entry id which should be transcribed.
     * @return activity start intent
     */
    @NonNull
    public static Intent getActivityIntent(@NonNull Context context, long recordingEntryId) {
        return new Intent(context, ReportexActivity.class)
                .putExtra(RECORDING_ENTRY_ID, recordingEntryId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCommandQueue = new CommandQueue(this, false, null);
        // A restored activity skips the lookup, network check and balance loading below, so none
        // of them repeat.
        if (savedInstanceState != null) { // No recreation
            return;
        }

        // Without the extra nothing is loaded and no fragment is added.
        if (getIntent().hasExtra(RECORDING_ENTRY_ID)) {
            final long recordingEntryId = getIntent().getExtras().getLong(RECORDING_ENTRY_ID);

            Transcript transcript = AuReApp.getModel().getTranscriptionModel()
                    .getTranscriptByEntryId(recordingEntryId);
            // The entry already has a transcript: the event lets another screen select it, and
            // this activity closes with RESULT_CANCELED instead of offering a second
            // transcription.
            if (transcript != null) {
                EventBus.getDefault().post(new TranscriptSelectedEvent(transcript.getId()));
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // No connection: only the dialog is shown, and pressing OK closes the activity.
            if (!isNetworkAvailable()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.AURE_DIALOG_MESSAGE_ERROR_NETWORK_UNAVAILABLE));
                builder.setMessage(getString(R.string.AURE_COMMUNICATION_FAILED));
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        });
                builder.show();
                return;
            }

            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
            // Before Lollipop the indeterminate drawable is tinted through a DrawableCompat
            // wrapper; newer versions get an SRC_IN colour filter with the same action bar colour.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Drawable wrapped = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
                DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, R.color.actionbar_color));
                progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapped));
            } else {
                progressBar.getIndeterminateDrawable()
                        .setColorFilter(ContextCompat.getColor(this, R.color.actionbar_color), PorterDuff.Mode.SRC_IN);
            }
            progressBar.setVisibility(View.VISIBLE);

            mCommandQueue.add(new CommandQueue.Command() {
                @Override
                public boolean run() {
                    // This will also set the balance.
                    AuReApp.getNetworkManager().updateBalance();
                    // Read after updateBalance so the stored balance reflects the refreshed value.
                    mBalanceMins = AuReApp.getModel().getSettingsModel().getReportexBalance(ReportexActivity.this);

                    Entry entry = AuReApp.getModel().getEntryModel().getEntry(recordingEntryId);
                    // Duration in milliseconds, later converted to minutes by sufficientCredits.
                    mDurationMilliseconds = entry.getDuration();
                    return true;
                }

                @Override
                public void onFinish(boolean success) {
                    progressBar.setVisibility(View.GONE);
                    // Runs whatever the success flag is, so the choice uses whatever the two
                    // fields hold at that point.
                    updateShownFragment();
                }
            });
        }
    }

    /**
     * Rounds the duration up to whole minutes before comparing. Example: 90,500 ms gives 1.508,
     * rounded up to 2; a balance of 1.5 fails and 2.0 passes. A zero duration needs no balance.
     */
    private boolean sufficientCredits(final float balanceMins, final long durationMilliseconds) {
        // Calculate rounded up duration in minutes.
        double roundedUpRecordingDurationMilliminutes = Math.ceil(durationMilliseconds / 60000.0);
        return balanceMins >= roundedUpRecordingDurationMilliminutes;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.transcribe_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Enough balance shows the transcription fragment for this entry; otherwise the purchase
     * screen opens with the same entry id and this activity finishes.
     */
    private void updateShownFragment() {
        boolean sufficientCredits = sufficientCredits(mBalanceMins, mDurationMilliseconds);
        if (sufficientCredits) {
            final long recordingEntryId = getIntent().getExtras().getLong(RECORDING_ENTRY_ID);

            // commitAllowingStateLoss avoids the exception a plain commit would throw if this
            // callback arrives after the activity saved its state.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, ReportexFragment.newInstance(recordingEntryId))
                    .commitAllowingStateLoss();
        } else {
            SkuActivity.startActivity(
                    this,
                    getIntent().getExtras().getLong(RECORDING_ENTRY_ID));
            finish();
        }
    }

    /**
     * Delivered by greenrobot EventBus through the onEvent method name; shouldUseEventBus returns
     * true for this activity. The file size is measured in a command, and the dialog or submission
     * follows in onFinish.
     */
    public void onEvent(final TranscribeEvent event) {
        final long entryId = event.getRecordingEntryId();

        // One-element array so the anonymous command can pass the size from run() to onFinish,
        // since captured locals must be effectively final.
        final long fileSize[] = new long[1];

        mCommandQueue.add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                fileSize[0] = getFileSize(entryId);
                return true;
            }

            @Override
            public void onFinish(boolean success) {
                SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
                boolean showUploadMessage = settingsModel.getShowUploadMessage();
                // Example: 12,345,678 bytes gives 123.45678, rounded to 123 and divided by 10, so
                // "12.3 MB". 800,000 bytes gives "800.0 kB". Either way the text keeps one decimal
                // place.
                if (fileSize[0] > UPLOAD_FILE_SIZE_WARNING_LIMIT || showUploadMessage) {
                    final double multiplierTwoDecimals = 10;
                    final String sizeText;
                    if (fileSize[0] > 1E6) {
                        sizeText = (Math.round(fileSize[0]
                                * multiplierTwoDecimals / 1E6) / multiplierTwoDecimals)
                                + " MB";
                    } else {
                        sizeText = (Math.round(fileSize[0]
                                * multiplierTwoDecimals / 1000.0) / multiplierTwoDecimals)
                                + " kB";
                    }

                    // Counted each time the dialog is actually shown.
                    settingsModel.increaseUploadMessageShownCount();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            ReportexActivity.this);
                    builder.setMessage(getString(
                            R.string.AURE_TRANSCRIPTION_UPLOAD_DIALOG_MESSAGE, sizeText))
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        // Only OK submits; Cancel closes the activity without
                                        // uploading anything.
                                        public void onClick(DialogInterface dialog, int id) {
                                            submitRecordingForTranscription(
                                                    entryId,
                                                    event.getLanguageCode());
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            finish();
                                        }
                                    }).show();
                } else {
                    // Small file and the settings flag off: submit with no confirmation.
                    submitRecordingForTranscription(entryId, event.getLanguageCode());
                }
            }
        });
    }

    @WorkerThread
    private long getFileSize(long entryId) {
        Entry entry = AuReApp.getModel().getEntryModel().getEntry(entryId);
        String uri = AuReApp.getProviderManager().retrieveFileLocation(entry).getUrl();
        long fileSize = -1L;

        if (uri.startsWith("content://")) {
            Uri filePointer = Uri.parse(uri);
            // try-with-resources closes the cursor and accepts a null resource, so the null check
            // below is enough.
            try (Cursor cursor = getContentResolver().query(filePointer, null, null, null, null)) {
                if (cursor != null) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    fileSize = cursor.getLong(sizeIndex);
                }
            }
        } else {
            File file = new File(uri);
            fileSize = file.length();
        }
        return fileSize;
    }

    /**
     * Queues the whole upload pipeline and calls finish() straight away; onFinish is empty, so
     * progress and failures are reported only through notifications and the operation record.
     */
    private void submitRecordingForTranscription(final long recordingEntryId, @NonNull final String languageCode) {
        mCommandQueue.add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                Entry entry = AuReApp.getModel().getEntryModel().getEntry(recordingEntryId);

                // The operation is stored with TRANSCRIPT status and the entry id before
                // uploading, so it exists even if the upload later fails.
                Operation op = Operation.fromEntry(OperationType.TRANSCRIPT, entry);
                op.setOperationStatus(OperationStatus.TRANSCRIPT);
                op.setMessage(OperationMessage.TRANSCRIBING_STARTED);
                op.addParameter("entryId", recordingEntryId);
                AuReApp.getModel().getOperationModel().insert(op);

                AuReApp.getNotificationManager().notifyTranscription(
                        TranscriptionNotificationBuilder.TranscriptionState.UPLOADING);

                File compressedFile = null;
                // Only WAV entries are compressed; other formats, or a WAV whose compression
                // returns null, upload the original file.
                if(entry.getFormat().isWav()) {
                    compressedFile = AudioCompressor.encodeWavToAAC(ReportexActivity.this, entry);
                }
                UploadResult result;
                if (compressedFile == null) {
                    result = uploadFile(recordingEntryId);
                } else {
                    result = uploadFile(
                            compressedFile,
                            compressedFile.getName(),
                            "audio/mp4");
                    // The compressed file is deleted whatever the upload result;
                    // sendTranscriptionRequest later uses only its name, which matches the
                    // uploaded name.
                    compressedFile.delete();
                }

                // FILE_TOO_LARGE and NOT_ENOUGH_STORAGE map to their own failure states, and any
                // other error uses the default failure notification. No request is sent after a
                // failed upload.
                if (result != UploadResult.OK) {
                    if (result == UploadResult.FILE_TOO_LARGE) {
                        ReportexGcmListenerService.transcriptionFailed(
                                recordingEntryId,
                                TranscriptionNotificationBuilder.TranscriptionState.FAILED_FILE_TOO_LARGE);
                    } else if (result == UploadResult.NOT_ENOUGH_STORAGE) {
                        ReportexGcmListenerService.transcriptionFailed(
                                recordingEntryId,
                                TranscriptionNotificationBuilder.TranscriptionState.FAILED_NO_SPACE);
                    } else {
                        ReportexGcmListenerService.transcriptionFailed(recordingEntryId);
                    }
                    return false;
                }

                boolean success = sendTranscriptionRequest(languageCode, recordingEntryId, compressedFile);

                // Success switches the notification from uploading to transcribing; a failed
                // request reports failure for the entry.
                if (success) {
                    AuReApp.getNotificationManager().notifyTranscription(
                            TranscriptionNotificationBuilder.TranscriptionState.TRANSCRIBING);
                } else {
                    ReportexGcmListenerService.transcriptionFailed(recordingEntryId);
                }

                return success;
            }

            @Override
            public void onFinish(boolean success) { }
        });

        finish();
    }

    private UploadResult uploadFile(long entryId) {
        Entry entry = AuReApp.getModel().getEntryModel().getEntry(entryId);
        String uri = AuReApp.getProviderManager().retrieveFileLocation(entry).getUrl();

        boolean usingTempFile = false;
        File file = null;
        if (uri.startsWith("content://")) {
            try {
                byte[] buffer = new byte[4096];
                InputStream is = getContentResolver().openInputStream(Uri.parse(uri));
                // openInputStream can return null for a provider; that counts as a generic error
                // before any temporary file is created.
                if (is == null) {
                    return UploadResult.GENERIC_ERROR;
                }
                file = File.createTempFile("reportex", ".tmp");
                file.deleteOnExit();

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    int data;
                    // read returns -1 at end of stream, and only the bytes actually read are
                    // written each time.
                    while ((data = is.read(buffer)) > -1) {
                        fos.write(buffer, 0, data);
                    }
                }
                usingTempFile = true;
            } catch (IOException e) {
                Log.get().e(e);
                return UploadResult.GENERIC_ERROR;
            }
        } else {
            file = new File(uri);
        }
        UploadResult uploadResult;
        try {
            // The upload uses the entry's own name and its format's MIME type, unlike the
            // compressed path, which passes audio/mp4.
            uploadResult = uploadFile(file, entry.getName(), entry.getFormat().mimeType());
        } finally {
            if (usingTempFile) {
                file.delete();
            }
        }
        return uploadResult;
    }

    /**
     * FILE_TOO_LARGE comes from the local size check and NOT_ENOUGH_STORAGE from an HTTP 507
     * reply; everything else that fails is GENERIC_ERROR.
     */
    private enum UploadResult {
        OK, FILE_TOO_LARGE, NOT_ENOUGH_STORAGE, GENERIC_ERROR
    }

    /**
     * Fails early for a missing file or one above 104,857,600 bytes, so an oversized file is never
     * sent. A null network result or an unsuccessful one with any code other than 507 counts as a
     * generic error.
     */
    private UploadResult uploadFile(File file, String name, String format) {
        if (file == null || !file.exists()) {
            return UploadResult.GENERIC_ERROR;
        }
        if (file.length() > HUNDRED_MEGA_BYTE) {
            return UploadResult.FILE_TOO_LARGE;
        }
        NetworkManager.NetworkResult result = AuReApp.getNetworkManager().doMultipartRequest(
                "edit/uploadorigin",
                "name",
                file,
                name,
                format);
        if (result == null) {
            return UploadResult.GENERIC_ERROR;
        }
        if (result.success) {
            return UploadResult.OK;
        } else if (result.code == 507) {
            return UploadResult.NOT_ENOUGH_STORAGE;
        } else {
            return UploadResult.GENERIC_ERROR;
        }
    }

    /**
     * Gets a GCM token from InstanceID for the app's default sender id, so the reply can come back
     * as a push message. It then sends the language, entry id, token and uploaded file name. It
     * succeeds only if a result with a response body arrives; an IOException, from getToken or the
     * request, is logged and gives false.
     */
    private boolean sendTranscriptionRequest(
            @NonNull String languageCode,
            long recordingEntryId,
            File compressedFile) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(
                    getString(R.string.gcm_defaultSenderId),
                    "GCM");

            Map<String, String> params = new HashMap<>();
            params.put("language", languageCode);
            params.put(RECORDING_ENTRY_ID, Long.toString(recordingEntryId));
            params.put("gcmToken", token);
            // The file name must match what uploadFile sent: the entry name for the original file,
            // or the compressed file's name.
            if (compressedFile == null) {
                Entry entry = AuReApp.getModel().getEntryModel().getEntry(recordingEntryId);
                params.put("fileName", entry.getName());
            } else {
                params.put("fileName", compressedFile.getName());
            }

            NetworkManager.NetworkResult result = AuReApp.getNetworkManager()
                    .doMultipartRequest("edit/android-transcribe", params);
            return result != null && result.responseBody != null;
        } catch (IOException e) {
            Log.get().e(e);
        }

        return false;
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as
     * unavailable just like a network that is not yet connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Uses the layout's Toolbar as the action bar and, when one is set, shows the Up button.
     */
    @Override
    protected void setUpActionbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Layout that supplies the toolbar, progress bar and fragment container looked up above.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_reportex;
    }

    /**
     * Turns on EventBus delivery so onEvent receives TranscribeEvent.
     */
    @Override
    protected boolean shouldUseEventBus() {
        return true;
    }
}
