/*
 * Keeps the recording notification in step with the recorder. The notification manager is told to
 * show a recording or a paused notification for the current entry. The notification is cancelled
 * when the recorder stops, finalizes or fails. The entry comes from onEntryChanged.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

import android.app.Service;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.RecorderStatusHandler;

/**
 * Updates the recording notification according to the recorder status.
 */
public class NotificationHandler implements RecorderStatusHandler {

    /**
     * Null until onEntryChanged runs, in which case the notification manager shows an empty name.
     * It is not parcelled, so a rebuilt handler also starts at null.
     */
    private Entry mEntry;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void onStatusChanged(RecorderStatus status, Context context) {
        switch (status) {
            case RECORDING:
                // The context must be the recording Service, because the notification is posted
                // with startForeground; any other context fails the cast.
                AuReApp.getNotificationManager().notifyRecordingAudio((Service) context,
                        mEntry);
                break;
            case PAUSED:
                AuReApp.getNotificationManager().notifyPausedRecording((Service) context,
                        mEntry);
                break;
            case STOPPED:
            case FINALIZING:
                // Fall through.
            case ERROR:
                AuReApp.getNotificationManager().cancelRecordingNotification();
                break;
            // Other statuses leave the current notification as it is.
            default:
                // Do nothing
                break;
        }
    }

    @Override
    public void onEntryChanged(Entry recording) {
        mEntry = recording;
    }

    public static final Parcelable.Creator<NotificationHandler> CREATOR
    = new Parcelable.Creator<NotificationHandler>() {
        public NotificationHandler createFromParcel(Parcel in) {
            return new NotificationHandler(in);
        }

        public NotificationHandler[] newArray(int size) {
            return new NotificationHandler[size];
        }
    };

    public NotificationHandler() {
    }

    public NotificationHandler(Parcel in) {
    }
}
