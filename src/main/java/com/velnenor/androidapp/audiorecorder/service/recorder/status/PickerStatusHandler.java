/*
 * Keeps the picker notification in step with recorder status, passing along the entry last given
 * to onEntryChanged. Every listed status, paused included, refreshes the same picker notification.
 * STOPPED, FINALIZING and ERROR then also cancel the recording notification. Parceling writes no
 * data, so a recreated handler starts with no entry.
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
 * Handles status for audio picker. It communicates with the user using notifications.
 */
public class PickerStatusHandler implements RecorderStatusHandler {

    /**
     * Set only by onEntryChanged and null before it; a handler rebuilt from a parcel also starts
     * with null here.
     */
    private Entry mEntry;

    public PickerStatusHandler() {
    }

    @Override
    public void onStatusChanged(RecorderStatus status, Context context) {
        // A null status throws NullPointerException from the switch, and a context that is not a
        // Service fails the casts.
        switch (status) {
            case IDLE:
            case INITIALIZING:
            case RECORDING:
            case PAUSED:
                AuReApp.getNotificationManager().notifyPicker((Service) context, mEntry);
                break;
            case STOPPED:
            case FINALIZING:
            case ERROR:
                AuReApp.getNotificationManager().notifyPicker((Service) context, mEntry);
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

    public static final Parcelable.Creator<PickerStatusHandler> CREATOR
            = new Parcelable.Creator<PickerStatusHandler>() {
        public PickerStatusHandler createFromParcel(Parcel in) {
            return new PickerStatusHandler(in);
        }

        public PickerStatusHandler[] newArray(int size) {
            return new PickerStatusHandler[size];
        }
    };

    /** Recreate object from parcel. */
    private PickerStatusHandler(Parcel in) {
    }
}
