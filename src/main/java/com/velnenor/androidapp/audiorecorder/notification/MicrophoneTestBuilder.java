/*
 * Builds the foreground notification for the microphone test, with the app name as title and the
 * test dialog title as text. Tapping opens MainActivity through a task stack and dismisses the
 * notification.
 */
package com.velnenor.androidapp.audiorecorder.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;

class MicrophoneTestBuilder {
    private static final int INTENT_REQUEST_CODE = 0;

    private final Context mContext;

    MicrophoneTestBuilder(Context context) {
        mContext = context;
    }

    public Notification create(String channelId) {
        // Unlike most builders here it sets no ticker, so only title and text identify it.
        return new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(mContext.getString(R.string.AURE_APP_NAME))
                .setContentText(mContext.getString(R.string.AURE_DIALOG_TITLE_MICROPHONE_TEST))
                .setChannelId(channelId)
                .setContentIntent(getPendingIntent())
                .setAutoCancel(true)
                .build();
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(mContext, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // addParentStack adds any parent activities declared for MainActivity beneath it, so the
        // tap creates a proper back stack.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT replaces extras on a matching earlier PendingIntent; FLAG_IMMUTABLE
        // keeps the intent from being filled in by the receiver.
        return stackBuilder.getPendingIntent(INTENT_REQUEST_CODE,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
