/*
 * Mirrors recorder status into user notifications, using the entry most recently passed to
 * onEntryChanged as the notification's subject. IDLE, INITIALIZING and RECORDING show the
 * recording notification, and PAUSED shows the paused one. STOPPED, FINALIZING and ERROR post the
 * recording notification and then cancel it. Parceling carries no fields, so the entry is lost
 * across a parcel round trip.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.status;

import android.app.Service;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.RecorderStatusHandler;

/**
 * Handles status for audio recorder. It communicates with the user using notifications.
 */
public class NotificationHandler implements RecorderStatusHandler {

    /**
     * Latest entry from onEntryChanged. It is null until the first call, including after
     * recreation from a parcel, and is passed to the notification manager as is.
     */
    private Entry mEntry;

    public NotificationHandler() {
    }

    @Override
    public void onStatusChanged(RecorderStatus status, Context context) {
        // The context must be a Service, or the casts below throw ClassCastException; a null
        // status throws NullPointerException from the switch.
        switch (status) {
            case IDLE:
            case INITIALIZING:
            case RECORDING:
                AuReApp.getNotificationManager().notifyRecordingAudio((Service) context, mEntry);
                break;
            case PAUSED:
                AuReApp.getNotificationManager().notifyPausedRecording((Service) context, mEntry);
                break;
            case STOPPED:
            case FINALIZING:
            case ERROR:
                AuReApp.getNotificationManager().notifyRecordingAudio((Service) context, mEntry);
                AuReApp.getNotificationManager().cancelRecordingNotification();
                break;
        }
    }

    @Override
    public void onEntryChanged(Entry entry) {
        mEntry = entry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {}

    public static final Parcelable.Creator<NotificationHandler> CREATOR
            = new Parcelable.Creator<NotificationHandler>() {
        public NotificationHandler createFromParcel(Parcel in) {
            return new NotificationHandler(in);
        }

        public NotificationHandler[] newArray(int size) {
            return new NotificationHandler[size];
        }
    };

    /** Recreate object from parcel. */
    private NotificationHandler(Parcel in) {
    }
}
