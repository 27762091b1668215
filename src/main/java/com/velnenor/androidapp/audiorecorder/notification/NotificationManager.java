package com.velnenor.androidapp.audiorecorder.notification;

import android.app.Notification;
import android.app.Service;
import android.content.Context;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * The notification used trough out the Application.
 */
public class NotificationManager {

    /**
     * The notification types.
     */
    public static enum NotificationType {
        /**
         * Ordinals double as notification ids, so reordering these constants changes the ids that
         * notify and cancel use.
         */
        IDLE,
        PLAYING,
        RECORDING,
        UNAUTHENTICATED,
    }

    private static final String EMPTY_STRING = "";
    private static final String CHANNEL_ID = "audio_recorder_channel";

    private final Context mContext;
    private final android.app.NotificationManager mManager;

    /**
     * Creates a new NotificationManager.
     * @param context the application context.
     */
    public NotificationManager(Context context) {
        mContext = context;
        mManager = (android.app.NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Notifications are keyed by tag and id together; cancel must pass the same pair that was
     * posted.
     */
    private void notify(String tag, int notificationId, Notification notification) {
        mManager.notify(tag, notificationId, notification);
    }

    private void cancel(String tag, int notifyId) {
        mManager.cancel(tag, notifyId);
    }

    /**
     * Creates a playing audio notification.
     * @param service the Service associated with the notification.
     * @param entry the Entry associated with the notification.
     */
    public void notifyPlayingAudio(Service service, Entry entry) {
        String name = getEntryName(entry);
        PlayingNotificationBuilder notification =
                new PlayingNotificationBuilder(mContext, name);
        // Playing and paused playback share the PLAYING id, so each call replaces the previous
        // notification instead of adding one.
        service.startForeground(NotificationType.PLAYING.ordinal(), notification.create(CHANNEL_ID));
    }

    /**
     * Creates a paused playback notification.
     * @param service the Service associated with the notification.
     * @param entry the Entry associated with the notification.
     */
    public void notifyPausedPlayback(Service service, Entry entry) {
        String name = getEntryName(entry);
        PausedPlaybackBuilder notification =
                new PausedPlaybackBuilder(mContext, entry,
                        name);
        service.startForeground(NotificationType.PLAYING.ordinal(), notification.create(CHANNEL_ID));
    }

    /**
     * Creates a recording audio notification.
     * @param service the Service associated with the notification.
     * @param entry the Entry associated with the notification.
     */
    public void notifyRecordingAudio(Service service, Entry entry) {
        String name = getEntryName(entry);
        RecordingNotificationBuilder notification =
                new RecordingNotificationBuilder(mContext, name);
        // Recording and paused recording share the RECORDING id, so switching state updates one
        // notification in place.
        service.startForeground(NotificationType.RECORDING.ordinal(), notification.create(CHANNEL_ID));
    }

    /**
     * Creates a paused recording notification.
     * @param service the Service associated with the notification.
     * @param entry the Entry associated with the notification.
     */
    public void notifyPausedRecording(Service service, Entry entry) {
        String name = getEntryName(entry);
        PausedRecordingBuilder notification =
                new PausedRecordingBuilder(mContext, entry, name);
        service.startForeground(NotificationType.RECORDING.ordinal(), notification.create(CHANNEL_ID));
    }

    /**
     * Creates an unauthenticated account notification.
     * @param providerName the Name of the provider.
     */
    public void notifyUnauthenticatedAccount(String providerName) {
        AuthFailureBuilder notification = new AuthFailureBuilder(mContext, providerName);
        // Posted without a service, so it does not make any service foreground.
        notify(NotificationType.UNAUTHENTICATED.name(), NotificationType.UNAUTHENTICATED.ordinal(),
                notification.create(CHANNEL_ID));
    }

    /**
     * Cancels the playing notification.
     */
    public void cancelPlayingNotification() {
        // Uses no tag, matching how startForeground posts its notification.
        cancel(null, NotificationType.PLAYING.ordinal());
    }

    /**
     * Cancels the recording notification.
     */
    public void cancelRecordingNotification() {
        cancel(null, NotificationType.RECORDING.ordinal());
    }

    /**
     * A null entry yields an empty name rather than failing, so builders always receive a non-null
     * string unless getSimpleName returns null.
     */
    private String getEntryName(Entry entry) {
        String name = EMPTY_STRING;
        if (entry != null) {
            name = entry.getSimpleName();
        }
        return name;
    }
}
