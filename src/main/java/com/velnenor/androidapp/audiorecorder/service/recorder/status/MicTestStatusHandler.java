/*
 * Reacts to recorder status changes during a microphone test by refreshing the microphone-test
 * notification on the service passed as context. Once the status reaches STOPPED, FINALIZING or
 * ERROR, it also cancels the recording notification. It carries no state: entry changes are
 * ignored and parceling writes and reads nothing, so a recreated instance behaves the same as a
 * new one.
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
 * Handles the recorder status set during testing microphones. It communicates with the user using notifications.
 */
public class MicTestStatusHandler implements RecorderStatusHandler {

    public MicTestStatusHandler() {
    }

    @Override
    public void onStatusChanged(RecorderStatus status, Context context) {
        // Switching on a null status throws NullPointerException, and the cast below throws
        // ClassCastException unless the context is a Service.
        switch (status) {
            case IDLE:
            case INITIALIZING:
            case RECORDING:
            case PAUSED:
                AuReApp.getNotificationManager().notifyMicrophoneTest((Service) context);
                break;
            case STOPPED:
            case FINALIZING:
            // Terminal statuses post the test notification first and then cancel the recording
            // notification, in that order.
            case ERROR:
                AuReApp.getNotificationManager().notifyMicrophoneTest((Service) context);
                AuReApp.getNotificationManager().cancelRecordingNotification();
                break;
        }
    }

    @Override
    public void onEntryChanged(Entry entry) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {}

    public static final Parcelable.Creator<MicTestStatusHandler> CREATOR
            = new Parcelable.Creator<MicTestStatusHandler>() {
        public MicTestStatusHandler createFromParcel(Parcel in) {
            return new MicTestStatusHandler(in);
        }

        public MicTestStatusHandler[] newArray(int size) {
            return new MicTestStatusHandler[size];
        }
    };

    /** Recreate object from parcel. */
    private MicTestStatusHandler(Parcel in) {
    }
}
