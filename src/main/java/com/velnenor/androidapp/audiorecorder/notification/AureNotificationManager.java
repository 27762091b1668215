/*
 * Posts and removes the app's status-bar notifications through the system NotificationManager, and
 * hands each notification's content to a builder class in this package. The constructor registers
 * a single low-importance channel on API 26 and later, and every builder gets that same channel
 * id. Playback, recording, language, microphone-test and picker notifications are attached to a
 * caller's Service through startForeground. The auth-failure and transcription notifications are
 * posted directly with a tag. Ids come from the ordinals of a private enum, so several
 * notifications share one slot and replace each other.
 */
package com.velnenor.androidapp.audiorecorder.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

public class AureNotificationManager {

    /**
     * Returned for a null entry, so builders receive an empty name rather than null.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Every builder receives this id, so all notifications from this class land on one channel.
     */
    private static final String CHANNEL_ID = "audio_recorder_channel";

    private final Context mContext;
    private final NotificationManager mManager;

    public AureNotificationManager(Context context) {
        mContext = context;
        // The manager must be fetched before createNotificationChannel runs, because that method
        // registers the channel through mManager.
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = mContext.getString(R.string.AURE_APP_NAME);
            // The channel's description reuses the app name, so both show the same text in system
            // settings.
            String description = name.toString();
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            mManager.createNotificationChannel(channel);
        }
    }

    /**
     * The system identifies a notification by the pair of tag and id, so one posted with a tag is
     * replaced or removed only by a call with that same tag.
     */
    private void notify(String tag, int id, Notification notification) {
        mManager.notify(tag, id, notification);
    }

    private void cancel(String tag, int id) {
        mManager.cancel(tag, id);
    }

    public void notifyPlayingAudio(Service owner, Entry entry) {
        String name = getEntryName(entry);
        PlayingNotificationBuilder builder = new PlayingNotificationBuilder(mContext, name);
        // startForeground both posts the notification and keeps the service in the foreground; the
        // id is the PLAYING ordinal, 1.
        owner.startForeground(NotificationType.PLAYING.ordinal(), builder.create(CHANNEL_ID));
    }

    public void notifyPausedPlayback(Service owner, Entry entry) {
        String name = getEntryName(entry);
        PausedPlaybackBuilder builder = new PausedPlaybackBuilder(mContext, entry, name);
        // Uses the same id as notifyPlayingAudio, so the paused layout replaces the playing one in
        // place instead of adding a second entry.
        owner.startForeground(NotificationType.PLAYING.ordinal(), builder.create(CHANNEL_ID));
    }

    public void notifyRecordingAudio(Service owner, Entry entry) {
        String name = getEntryName(entry);
        RecordingNotificationBuilder builder = new RecordingNotificationBuilder(mContext, name);
        owner.startForeground(NotificationType.RECORDING.ordinal(), builder.create(CHANNEL_ID));
    }

    public void notifyPausedRecording(Service owner, Entry entry) {
        String name = getEntryName(entry);
        PausedRecordingBuilder builder = new PausedRecordingBuilder(mContext, entry, name);
        // Shares the RECORDING id, 2, with notifyRecordingAudio, so pausing swaps the recording
        // notification in place.
        owner.startForeground(NotificationType.RECORDING.ordinal(), builder.create(CHANNEL_ID));
    }

    public void notifyUnauthenticatedAccount(String account) {
        AuthFailureBuilder builder = new AuthFailureBuilder(mContext, account);
        // Posted with tag "UNAUTHENTICATED" and id 3, outside any service; the builder sets
        // auto-cancel, so it goes away when tapped.
        notify(NotificationType.UNAUTHENTICATED.name(), NotificationType.UNAUTHENTICATED.ordinal(),
                builder.create(CHANNEL_ID));
    }

    public void notifyLanguageChange(Service owner) {
        ChangeLanguageBuilder builder = new ChangeLanguageBuilder(mContext);
        owner.startForeground(NotificationType.LANGUAGE.ordinal(), builder.create(CHANNEL_ID));
    }

    public void notifyMicrophoneTest(Service owner) {
        MicrophoneTestBuilder builder = new MicrophoneTestBuilder(mContext);
        // Takes the RECORDING slot, so it replaces a recording or picker notification of the same
        // service and is removed by cancelRecordingNotification.
        owner.startForeground(NotificationType.RECORDING.ordinal(), builder.create(CHANNEL_ID));
    }

    public void notifyPicker(Service owner, Entry entry) {
        String name = getEntryName(entry);
        PickerNotificationBuilder builder = new PickerNotificationBuilder(mContext, name);
        // Also uses the RECORDING id, so it and the recording notifications overwrite one another.
        owner.startForeground(NotificationType.RECORDING.ordinal(), builder.create(CHANNEL_ID));
    }

    /**
     * Cancels without a tag, because notifyLanguageChange posts through startForeground, which
     * does not use a tag.
     */
    public void cancelLanguageNotification() {
        cancel(null, NotificationType.LANGUAGE.ordinal());
    }

    public void notifyTranscription(TranscriptionNotificationBuilder.TranscriptionState
                                            transcriptionState) {
        TranscriptionNotificationBuilder builder = new TranscriptionNotificationBuilder(mContext);
        Notification notification = builder.create(transcriptionState, CHANNEL_ID);
        // Tag "TRANSCRIBING" with id 5, so each new state replaces the previous transcription
        // notification rather than stacking.
        notify(NotificationType.TRANSCRIBING.name(), NotificationType.TRANSCRIBING.ordinal(),
                notification);
    }

    /**
     * Uses no tag, because the playing notification comes from startForeground, which does
     * not use a tag.
     */
    public void cancelPlayingNotification() {
        cancel(null, NotificationType.PLAYING.ordinal());
    }

    /**
     * Clears whatever holds id 2: recording, paused recording, microphone test or picker.
     */
    public void cancelRecordingNotification() {
        cancel(null, NotificationType.RECORDING.ordinal());
    }

    private String getEntryName(Entry entry) {
        if (entry != null) {
            return entry.getSimpleName();
        }
        return EMPTY_STRING;
    }

    /**
     * Ordinals are the notification ids: PLAYING 1, RECORDING 2, UNAUTHENTICATED 3, LANGUAGE 4,
     * TRANSCRIBING 5. IDLE takes 0 and is never posted, which matters because startForeground
     * rejects an id of 0. Reordering or inserting constants changes every id after the change.
     */
    private enum NotificationType {
        IDLE,
        PLAYING,
        RECORDING,
        UNAUTHENTICATED,
        LANGUAGE,
        TRANSCRIBING
    }
}
