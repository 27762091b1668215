/*
 * Builds the ongoing notification for active playback on the playing_notification layout, with
 * pause shown and play hidden. The pause button sends a media-player PauseCommand to a service,
 * and tapping the body opens MainActivity with argument 1. PausedPlaybackBuilder fills the same
 * layout with the opposite button state.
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
import com.velnenor.androidapp.audiorecorder.service.mediaplayer.PauseCommand;

class PlayingNotificationBuilder {

    private static final int INTENT_REQUEST_CODE = 0;
    /**
     * The pause button's code differs from the body's 0, keeping its service pending intent
     * separate.
     */
    private static final int PAUSE_REQUEST_CODE = 1;

    private final Context mContext;
    private final String mName;

    PlayingNotificationBuilder(Context context, String name) {
        mContext = context;
        mName = name;
    }

    public Notification create(String channelId) {
        RemoteViews remoteViews =
                new RemoteViews(mContext.getPackageName(), R.layout.playing_notification);
        // Both helpers fill the same RemoteViews and must finish before it is passed to setContent
        // below.
        buildRemoteViews(remoteViews);
        prepareNotificationActions(remoteViews);

        return new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setTicker(mContext.getString(R.string.AURE_NOTIFICATION_TICKER_PLAYING))
                .setOngoing(true)
                .setChannelId(channelId)
                .setContent(remoteViews)
                .setContentIntent(getPendingIntent())
                .build();
    }

    private void buildRemoteViews(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.notification_title,
                mContext.getString(R.string.AURE_NOTIFICATION_TITLE_PLAYING));
        remoteViews.setTextViewText(R.id.recording_name, mName);
        // INVISIBLE keeps the hidden play button's space, so the pause button occupies the same
        // spot it gives up in the paused layout.
        remoteViews.setViewVisibility(R.id.play_button, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.pause_button, View.VISIBLE);
    }

    private void prepareNotificationActions(RemoteViews remoteViews) {
        // This is the media-player PauseCommand, not the recorder one imported in
        // RecordingNotificationBuilder.
        PauseCommand pauseCommand = new PauseCommand();
        PendingIntent pauseButton = PendingIntent.getService(
                mContext, PAUSE_REQUEST_CODE, pauseCommand.getIntent(mContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.pause_button, pauseButton);
    }

    private PendingIntent getPendingIntent() {
        // Argument 1 matches PausedPlaybackBuilder.
        Intent intent = MainActivity.getIntent(mContext, 1);
        return PendingIntent.getActivity(
                mContext, INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
