/*
 * Builds an ongoing notification with the recording message as title and the entry name as text,
 * using the standard layout with no action buttons. Tapping it opens RecorderActivity on top of
 * its declared parent stack.
 */
package com.velnenor.androidapp.audiorecorder.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.picker.RecorderActivity;

class PickerNotificationBuilder {
    private static final int INTENT_REQUEST_CODE = 0;

    private final Context mContext;
    private final String mName;

    PickerNotificationBuilder(Context context,
                              String name) {
        mContext = context;
        mName = name;
    }

    public Notification create(String channelId) {
        // It sets neither auto-cancel nor a ticker, so the notification stays until it is replaced
        // or cancelled through its id.
        return new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setOngoing(true)
                .setContentTitle(mContext.getString(R.string.AURE_NOTIFICATION_MESSAGE_RECORDING))
                .setContentText(mName)
                .setChannelId(channelId)
                .setContentIntent(getPendingIntent())
                .build();
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(mContext, RecorderActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // Any parent activities declared for RecorderActivity go beneath it, so Back returns
        // through them.
        stackBuilder.addParentStack(RecorderActivity.class);
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(INTENT_REQUEST_CODE,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
