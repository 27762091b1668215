/*
 * Builds the ongoing notification for paused playback, using the custom playing_notification
 * layout with the play button shown and pause hidden. The play button sends a PlayCommand for the
 * paused entry to a service, and tapping the body opens MainActivity with argument 1. It mirrors
 * PlayingNotificationBuilder, which uses the same layout with the buttons swapped.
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
import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.audiorecorder.service.mediaplayer.PlayCommand;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

class PausedPlaybackBuilder {

    private static final int INTENT_REQUEST_CODE = 0;
    /**
     * The play button gets its own request code, separate from the body's code 0.
     */
    private static final int PLAY_REQUEST_CODE = 1;

    private final Context mContext;
    /**
     * The entry is kept, not just its name, because the play command must target the same entry.
     */
    private final Entry mEntry;
    private final String mName;

    PausedPlaybackBuilder(Context context,
                          Entry entry,
                          String name) {
        mContext = context;
        mEntry = entry;
        mName = name;
    }

    public Notification create(String channelId) {
        // RemoteViews carries the layout to the system UI process, so every id set below must
        // exist in playing_notification.
        RemoteViews remoteViews =
                new RemoteViews(mContext.getPackageName(), R.layout.playing_notification);
        buildRemoteViews(remoteViews);
        // Both helpers must run before setContent, because they fill the RemoteViews the
        // notification carries.
        prepareNotificationActions(remoteViews);

        // setOngoing keeps the user from swiping it away; setContent replaces the standard title
        // and text with the custom layout.
        return new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setTicker(mContext.getString(R.string.AURE_NOTIFICATION_TICKER_PAUSED))
                .setOngoing(true)
                .setContent(remoteViews)
                .setChannelId(channelId)
                .setContentIntent(getPendingIntent())
                .build();
    }

    private void buildRemoteViews(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.notification_title,
                mContext.getString(R.string.AURE_NOTIFICATION_TITLE_PAUSED));
        remoteViews.setTextViewText(R.id.recording_name, mName);
        // INVISIBLE rather than GONE keeps the hidden pause button's space, so the play button
        // sits in the same place in either state.
        remoteViews.setViewVisibility(R.id.play_button, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pause_button, View.INVISIBLE);
    }

    private void prepareNotificationActions(RemoteViews remoteViews) {
        // PlayerType.MAIN selects which player the command addresses.
        PlayCommand playCommand = new PlayCommand(mEntry, PlayerType.MAIN);
        // getService delivers the command intent to a service when tapped, instead of opening an
        // activity.
        PendingIntent playButton = PendingIntent.getService(
                mContext, PLAY_REQUEST_CODE, playCommand.getIntent(mContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.play_button, playButton);
    }

    private PendingIntent getPendingIntent() {
        // Argument 1 matches PlayingNotificationBuilder, so tapping either playback notification
        // opens the same view.
        Intent intent = MainActivity.getIntent(mContext, 1);
        return PendingIntent.getActivity(
                mContext, INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
