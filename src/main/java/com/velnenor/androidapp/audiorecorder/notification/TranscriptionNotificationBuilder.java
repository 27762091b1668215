/*
 * Builds the notification that reports the state of a transcription job. The message is chosen per
 * state, with an indeterminate progress bar during upload and transcription and a full bar
 * otherwise. Tapping opens MainActivity with argument 2 and dismisses the notification. The class
 * is public so callers can name its TranscriptionState values.
 */
package com.velnenor.androidapp.audiorecorder.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;

public class TranscriptionNotificationBuilder {

    private final Context mContext;

    public TranscriptionNotificationBuilder(@NonNull Context context) {
        mContext = context;
    }

    /**
     * UPLOADING and TRANSCRIBING are in-progress states; the remaining four are final states that
     * show a full, still bar.
     */
    public enum TranscriptionState {
        UPLOADING,
        TRANSCRIBING,
        DONE,
        FAILED,
        FAILED_NO_SPACE,
        FAILED_FILE_TOO_LARGE
    }

    public Notification create(@NonNull TranscriptionState transcriptionState, String channelId) {
        // The channel is set only through this constructor, with no separate setChannelId call.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);
        builder.setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(mContext.getResources().getString(R.string.AURE_APP_NAME))
                .setContentText(getText(transcriptionState))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getText(transcriptionState)))
                .setAutoCancel(true)
                .setContentIntent(getPendingIntent());

        // For example, UPLOADING gives setProgress(0, 0, true), an animated bar with no amount.
        // DONE, and each FAILED state, gives setProgress(1, 1, false), a bar filled to 1 of 1.
        if (displayProgress(transcriptionState)) {
            builder.setProgress(0, 0, true);
        } else {
            builder.setProgress(1, 1, false);
        }

        return builder.build();
    }

    @NonNull
    private String getText(@NonNull TranscriptionState transcriptionState) {
        // Every constant has a case, so the empty default is returned only for a constant added
        // without one.
        String transcriptionText = "";
        Resources resources = mContext.getResources();
        switch (transcriptionState) {
            case UPLOADING:
                transcriptionText = resources.getString(R.string.AURE_TRANSCRIPTION_UPLOADING);
                break;
            case TRANSCRIBING:
                transcriptionText = resources.getString(R.string.AURE_TRANSCRIPTION_TRANSCRIBING);
                break;
            case DONE:
                transcriptionText = resources.getString(R.string.AURE_TRANSCRIPTION_TRANSCRIPTION_DONE);
                break;
            case FAILED:
                transcriptionText = resources.getString(R.string.AURE_TRANSCRIPTION_TRANSCRIPTION_FAILED);
                break;
            case FAILED_FILE_TOO_LARGE:
                transcriptionText = resources.getString(R.string.
                        AURE_TRANSCRIPTION_TRANSCRIPTION_FAILED_FILE_TOO_LARGE);
                break;
            case FAILED_NO_SPACE:
                transcriptionText = resources.getString(R.string.
                        AURE_TRANSCRIPTION_TRANSCRIPTION_FAILED_NO_SPACE);
                break;
            default:
                break;
        }
        return transcriptionText;
    }

    private boolean displayProgress(@NonNull TranscriptionState transcriptionState) {
        // Only the two in-progress states return true; every other state falls to the default.
        switch (transcriptionState) {
            case UPLOADING:
            case TRANSCRIBING:
                return true;

            default:
                return false;
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = MainActivity.getIntent(mContext, 2);
        // Request code 0 is written inline here, not as a constant.
        return PendingIntent.getActivity(
                mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
