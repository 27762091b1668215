/*
 * Builds a notification that disappears when tapped; its title and text both use the smartwatch
 * wizard title string. Tapping it opens MainActivity directly, with no parent back stack.
 */
package com.velnenor.androidapp.audiorecorder.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;

class ChangeLanguageBuilder {

    private static final int INTENT_REQUEST_CODE = 0;

    private final Context mContext;

    ChangeLanguageBuilder(Context context) {
        mContext = context;
    }

    public Notification create(String channelId) {
        // The ticker shows the app name, while the title and body repeat the wizard title.
        return new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setTicker(mContext.getString(R.string.AURE_APP_NAME))
                .setContentTitle(mContext.getString(R.string.AURE_WIZARD_TITLE_SMARTWATCH))
                .setContentText(mContext.getString(R.string.AURE_WIZARD_TITLE_SMARTWATCH))
                .setChannelId(channelId)
                .setContentIntent(getPendingIntent())
                .setAutoCancel(true)
                .build();
    }

    private PendingIntent getPendingIntent() {
        // The second argument of MainActivity.getIntent varies by builder: 0 here and for the
        // recording notifications, 1 for playback, 2 for transcription.
        Intent intent = MainActivity.getIntent(mContext, 0);
        // FLAG_UPDATE_CURRENT makes a later matching PendingIntent with request code 0 take the
        // newest extras instead of keeping the old ones.
        return PendingIntent.getActivity(
                mContext, INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
