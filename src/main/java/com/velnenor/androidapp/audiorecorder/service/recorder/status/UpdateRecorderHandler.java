/*
 * Turns each recorder status change into a fresh RecorderInfo holding the status and the
 * configured microphone provider, and pushes it to the app's recorder model. When an entry is
 * known, an ERROR status also records a failed SAVE_FILE operation for that entry with a
 * MICROPHONE_UNAVAILABLE message. Other statuses except STOPPED attach the entry to the info. Only
 * the microphone provider survives parceling; the entry must be supplied again through
 * onEntryChanged.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.status;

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
 * Handles status for audio recorder. It updates information in {@link RecorderModel},
 * which updates UI.
 */
public class UpdateRecorderHandler implements RecorderStatusHandler {
    private Entry mEntry;
    private MicrophoneProvider mMicrophoneProvider;

    public UpdateRecorderHandler(MicrophoneProvider microphoneProvider) {
        mMicrophoneProvider = microphoneProvider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The provider is stored by enum name so the private parcel constructor can restore it
        // with valueOf; a null provider makes name() throw here.
        out.writeString(mMicrophoneProvider.name());
    }

    public static final Parcelable.Creator<UpdateRecorderHandler> CREATOR
            = new Parcelable.Creator<UpdateRecorderHandler>() {
        public UpdateRecorderHandler createFromParcel(Parcel in) {
            return new UpdateRecorderHandler(in);
        }

        public UpdateRecorderHandler[] newArray(int size) {
            return new UpdateRecorderHandler[size];
        }
    };

    /** Recreate object from parcel. */
    private UpdateRecorderHandler(Parcel in) {
        // Reads the string written by writeToParcel; mEntry is not restored and stays null.
        mMicrophoneProvider = MicrophoneProvider.valueOf(in.readString());
    }

    @Override
    public void onStatusChanged(RecorderStatus status, Context context) {
        RecorderInfo recorderInfo = new RecorderInfo();
        recorderInfo.setStatus(status);
        recorderInfo.setMicrophoneProvider(mMicrophoneProvider);
        // Without an entry, the info carries only status and provider, and no error operation is
        // recorded even on ERROR.
        if (mEntry != null)  {
            if (status == RecorderStatus.ERROR) {
                Operation errorOperation = Operation.fromEntry(OperationType.SAVE_FILE, mEntry);
                errorOperation.setOperationStatus(OperationStatus.ERROR);
                errorOperation.setMessage(OperationMessage.MICROPHONE_UNAVAILABLE);
                AuReApp.getModel().getOperationModel().insert(errorOperation);
            } else if (status != RecorderStatus.STOPPED){
                recorderInfo.setEntry(mEntry);
            }
        }
        AuReApp.getModel().getRecorderModel().updateModel(recorderInfo);
    }

    @Override
    public void onEntryChanged(Entry entry) {
        mEntry = entry;
    }
}
