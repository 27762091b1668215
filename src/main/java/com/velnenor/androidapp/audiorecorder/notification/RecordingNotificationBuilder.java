/*
 * Builds the ongoing notification for a recording in progress on the recording_notification
 * layout, with pause shown and resume hidden. The stop and pause buttons send recorder StopCommand
 * and PauseCommand intents to a service, and tapping the body opens MainActivity with argument 0.
 * PausedRecordingBuilder swaps the pause button for resume on the same layout.
 */
package com.velnenor.androidapp.audiorecorder.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.PauseCommand;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.StopCommand;

class RecordingNotificationBuilder {

    private static final int INTENT_REQUEST_CODE = 0;
    private static final int STOP_REQUEST_CODE = 1;
    /**
     * Stop and pause need different codes; otherwise matching intents would collapse into one
     * PendingIntent under FLAG_UPDATE_CURRENT.
     */
    private static final int PAUSE_REQUEST_CODE = 2;

    private final Context mContext;
    private final String mName;

    RecordingNotificationBuilder(Context context, String name) {
        mContext = context;
        mName = name;
    }

    public Notification create(String channelId) {
        RemoteViews remoteViews =
                new RemoteViews(mContext.getPackageName(), R.layout.recording_notification);
        buildRemoteViews(remoteViews);
        prepareNotificationActions(remoteViews);

        return new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setTicker(mContext.getString(R.string.AURE_NOTIFICATION_MESSAGE_RECORDING))
                .setOngoing(true)
                .setContent(remoteViews)
                .setChannelId(channelId)
                .setContentIntent(getPendingIntent())
                .build();
    }

    private void buildRemoteViews(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.notification_title,
                mContext.getString(R.string.AURE_NOTIFICATION_TITLE_REC));
        remoteViews.setTextViewText(R.id.recording_name, mName);
        // The reverse of PausedRecordingBuilder: resume hidden, pause visible, and stop left at
        // its layout default.
        remoteViews.setViewVisibility(R.id.resume_button, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.pause_button, View.VISIBLE);
    }

    private void prepareNotificationActions(RemoteViews remoteViews) {
        StopCommand stopCommand = new StopCommand();
        // The recorder PauseCommand, separate from the media player's command of the same name.
        PauseCommand pauseCommand = new PauseCommand();

        // Tapping stop delivers the command intent to a service through startService semantics
        // rather than opening an activity.
        PendingIntent stopButton = PendingIntent.getService(
                mContext, STOP_REQUEST_CODE, stopCommand.getIntent(mContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pauseButton = PendingIntent.getService(
                mContext, PAUSE_REQUEST_CODE, pauseCommand.getIntent(mContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.stop_button, stopButton);
        remoteViews.setOnClickPendingIntent(R.id.pause_button, pauseButton);
    }

    private PendingIntent getPendingIntent() {
        // Argument 0 is shared with PausedRecordingBuilder and ChangeLanguageBuilder.
        Intent intent = MainActivity.getIntent(mContext, 0);
        return PendingIntent.getActivity(
                mContext, INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
