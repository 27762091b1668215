/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability of play-services-base, which
 * is not served here (only -basement and -tasks are): tells the user, through a notification,
 * that Google Play services needs their attention.
 */
package com.google.android.gms.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Helper for the availability of Google Play services.
 */
public class GoogleApiAvailability {

    private static final String CHANNEL_ID = "google_play_services";

    private static final int NOTIFICATION_ID = 39789;

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    /**
     * @return the shared instance.
     */
    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    /**
     * Shows a notification saying that Google Play services has a problem the user has to fix.
     *
     * @param context a context.
     * @param errorCode a {@link ConnectionResult} error code.
     */
    public void showErrorNotification(Context context, int errorCode) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Google Play services", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String problem = new ConnectionResult(errorCode).toString();
        // Unlike the library's notification, this one has no content intent. Tapping it only
        // dismisses it through auto-cancel and opens nothing that could fix the problem.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Google Play services needs attention")
                .setContentText(problem)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
