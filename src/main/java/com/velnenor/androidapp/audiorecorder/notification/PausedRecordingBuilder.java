/*
 * Builds the ongoing notification for a paused recording on the recording_notification layout,
 * with the resume button shown and pause hidden. Stop and resume buttons send StopCommand and
 * ResumeCommand intents to a service, and tapping the body opens MainActivity with argument 0. It
 * mirrors RecordingNotificationBuilder, which uses the same layout with pause shown instead of
 * resume.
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
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.ResumeCommand;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.StopCommand;

class PausedRecordingBuilder {

    private static final int INTENT_REQUEST_CODE = 0;
    /**
     * Distinct codes keep stop and resume apart. If two intents matched with the same code,
     * FLAG_UPDATE_CURRENT would merge them into one PendingIntent, and both buttons would send the
     * same command.
     */
    private static final int STOP_REQUEST_CODE = 1;
    private static final int RESUME_REQUEST_CODE = 2;

    private final Context mContext;
    private final String mName;

    PausedRecordingBuilder(Context context,
                           Entry entry,
                           String name) {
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
                .setTicker(mContext.getString(R.string.AURE_NOTIFICATION_MESSAGE_PAUSED_RECORDING))
                .setOngoing(true)
                .setChannelId(channelId)
                .setContent(remoteViews)
                .setContentIntent(getPendingIntent())
                .build();
    }

    private void buildRemoteViews(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.notification_title,
                mContext.getString(R.string.AURE_NOTIFICATION_TITLE_PAUSED_REC));
        remoteViews.setTextViewText(R.id.recording_name, mName);
        // The stop button's visibility is left at the layout default, so stop stays available
        // while paused.
        remoteViews.setViewVisibility(R.id.resume_button, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pause_button, View.INVISIBLE);
    }

    private void prepareNotificationActions(RemoteViews remoteViews) {
        StopCommand stopCommand = new StopCommand();
        ResumeCommand resumeCommand = new ResumeCommand();

        // Each PendingIntent starts the service with the command's intent when its button is
        // tapped.
        PendingIntent stopButton = PendingIntent.getService(
                mContext, STOP_REQUEST_CODE, stopCommand.getIntent(mContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent resumeButton = PendingIntent.getService(
                mContext, RESUME_REQUEST_CODE, resumeCommand.getIntent(mContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.stop_button, stopButton);
        remoteViews.setOnClickPendingIntent(R.id.resume_button, resumeButton);
    }

    private PendingIntent getPendingIntent() {
        // Argument 0 matches RecordingNotificationBuilder, so both recording states open the same
        // view.
        Intent intent = MainActivity.getIntent(mContext, 0);
        return PendingIntent.getActivity(
                mContext, INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
