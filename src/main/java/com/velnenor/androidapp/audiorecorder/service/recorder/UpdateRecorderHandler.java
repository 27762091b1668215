/*
 * Turns each recorder status change into a RecorderInfo pushed to the app's recorder model,
 * attaching the current entry only when the status is neither STOPPED nor ERROR. The entry arrives
 * separately through onEntryChanged and is kept in a field. On ERROR with an entry present, a
 * SAVE_FILE operation marked as an error with a microphone-unavailable message is also inserted
 * into the operation model.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.RecorderStatusHandler;

/**
 * Class to control the recorder model state when the state of the recorder changes.
 * Evaluates the current state of the recorder and checks if the entry needs an update
 * depending on status response.
 */

public class UpdateRecorderHandler implements RecorderStatusHandler {

    /**
     * Rebuilds the handler from a parcel; only the microphone provider is carried, so a restored
     * handler has no entry until onEntryChanged is called.
     */
    public static final Parcelable.Creator<UpdateRecorderHandler> CREATOR
            = new Parcelable.Creator<UpdateRecorderHandler>() {
        @Override
        public UpdateRecorderHandler createFromParcel(Parcel in) {
            return new UpdateRecorderHandler(in);
        }

        @Override
        public UpdateRecorderHandler[] newArray(int size) {
            return new UpdateRecorderHandler[size];
        }
    };

    /**
     * Null until onEntryChanged is called; while null, status changes still update the model but
     * carry no entry, and ERROR records no operation.
     */
    private Entry mEntry;

    private MicrophoneProvider mMicrophoneProvider;

    public UpdateRecorderHandler(MicrophoneProvider microphoneProvider) {
        mMicrophoneProvider = microphoneProvider;
    }

    public UpdateRecorderHandler(Parcel in) {
        // Reads the provider by enum constant name, matching writeToParcel; a name not in
        // MicrophoneProvider makes valueOf throw IllegalArgumentException.
        mMicrophoneProvider = MicrophoneProvider.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMicrophoneProvider.name());
    }

    @Override
    public void onStatusChanged(RecorderStatus status, Context context) {
        RecorderInfo recorderInfo = new RecorderInfo();
        recorderInfo.setStatus(status);
        recorderInfo.setMicrophoneProvider(mMicrophoneProvider);

        if (mEntry != null) {
            // With an entry present, ERROR inserts the failed SAVE_FILE operation and leaves the
            // entry off the info, STOPPED also leaves it off, and any other status attaches it.
            if (status == RecorderStatus.ERROR) {
                Operation operation = Operation.fromEntry(OperationType.SAVE_FILE, mEntry);
                operation.setOperationStatus(OperationStatus.ERROR);
                operation.setMessage(OperationMessage.MICROPHONE_UNAVAILABLE);
                AuReApp.getModel().getOperationModel().insert(operation);
            } else if (status != RecorderStatus.STOPPED) {
                recorderInfo.setEntry(mEntry);
            }
        }
        // Runs for every status, with or without an entry, so the model always holds the latest
        // status and provider.
        AuReApp.getModel().getRecorderModel().updateModel(recorderInfo);
    }

    @Override
    public void onEntryChanged(Entry recording) {
        mEntry = recording;
    }
}
