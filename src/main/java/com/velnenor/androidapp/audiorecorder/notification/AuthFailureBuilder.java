/*
 * Builds the notification for an account that failed to authenticate. Tapping it opens
 * SettingsActivity on top of that activity's declared parent stack, and the notification then
 * dismisses itself.
 */
package com.velnenor.androidapp.audiorecorder.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.settings.SettingsActivity;

class AuthFailureBuilder {

    private static final int INTENT_REQUEST_CODE = 0;

    private final Context mContext;
    private final String mAccountName;

    AuthFailureBuilder(Context context, String account) {
        mContext = context;
        mAccountName = account;
    }

    public Notification create(String channelId) {
        String text;
        // A null account selects the generic message for several accounts. Otherwise the account
        // name fills the format argument of the single-account message, so the text names the
        // account.
        if (mAccountName != null) {
            text = mContext.getString(R.string.AURE_NOTIFICATION_TEXT_AUTH_FAILURE_SINGLE,
                    mAccountName);
        } else {
            text = mContext.getString(R.string.AURE_NOTIFICATION_TEXT_AUTH_FAILURE_MULTI);
        }
        // Ticker and title are the same string. The channel id is given both to the constructor
        // and to setChannelId.
        return new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setTicker(mContext.getString(R.string.AURE_NOTIFICATION_TITLE_AUTH_FAILURE))
                .setContentTitle(mContext.getString(R.string.AURE_NOTIFICATION_TITLE_AUTH_FAILURE))
                .setContentText(text)
                .setChannelId(channelId)
                .setContentIntent(getPendingIntent())
                .setAutoCancel(true)
                .build();
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(mContext, SettingsActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // addParentStack pushes the parent activities declared for SettingsActivity, so pressing
        // Back moves up through the app instead of leaving it.
        stackBuilder.addParentStack(SettingsActivity.class);
        stackBuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
        // FLAG_IMMUTABLE stops the receiver from altering the intent.
        return stackBuilder.getPendingIntent(INTENT_REQUEST_CODE,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
