/*
 * Checks before recording that the entry's storage location exists and has room, and fails with
 * LowSpaceException otherwise. It compares the provider's free space with two thresholds from
 * DiskSpaceInfo. For each space problem it records an ERROR operation of type LOW_SPACE in the
 * operation model, so the condition is kept even when recording still goes ahead. The other
 * lifecycle calls do nothing.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.InitializationHandler;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.LowSpaceException;

/**
 * Checks the disk space availability.
 */
public class DiskSpaceHandler implements InitializationHandler {

    @Override
    public int describeContents() {
       return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void prepare(Context context, Entry entry) throws AudioRecorderException {

        boolean isFinalAvailable = true;

        final FileLocation fileLocation =
                AuReApp.getProviderManager().retrieveFileLocation(entry);
        final DiskSpaceInfo spaceInfo =
                AuReApp.getProviderManager().getDiskSpaceInfo(entry);

        // Branches are tested in order. A free space of -1 means the provider is unavailable, and
        // it is tested before the minimum because -1 would otherwise fall under any minimum of -1
        // or more. Example with minimum 100 and low mark 200: free 50 fails with NO_LEFT_SPACE,
        // free 150 records LOW_SPACE but lets recording start, and free 300 records nothing.
        if (fileLocation == null || TextUtils.isEmpty(fileLocation.getUrl())) {
            // A missing location or an empty URL fails without recording an operation.
            isFinalAvailable = false;
        } else if (spaceInfo.getFreeSpace() == -1L) {
            //Provider is unavailable.
            setLowSpaceOperation(entry, OperationMessage.PROVIDER_UNAVAILABLE);
            isFinalAvailable = false;
        } else if (spaceInfo.getFreeSpace() <= spaceInfo.getMinFreeSpace()) {
            //No more space left.
            setLowSpaceOperation(entry, OperationMessage.NO_LEFT_SPACE);
            isFinalAvailable = false;
        } else if (spaceInfo.getFreeSpace() <= spaceInfo.getOnLowFreeSpace()) {
            //Getting low but still recording.
            setLowSpaceOperation(entry, OperationMessage.LOW_SPACE);
            // Only this branch leaves the flag true after recording an operation: the warning is
            // kept, but recording still starts.
            isFinalAvailable = true;
        }

        if (!isFinalAvailable) {
            throw new LowSpaceException("Not enough space available!");
        }
    }

    @Override
    public void release() throws AudioRecorderException {
    }

    @Override
    public void onPauseRecording() throws AudioRecorderException {
    }

    @Override
    public void onResumeRecording() throws AudioRecorderException {
    }

    /**
     * Needs a non-null entry, because the provider type is read from it and copied onto the
     * operation.
     */
    private void setLowSpaceOperation(Entry entry, OperationMessage message) {
        Operation operation = Operation.fromEntry(OperationType.LOW_SPACE, entry);
        operation.setMessage(message);
        operation.setOperationStatus(OperationStatus.ERROR);
        operation.setProviderType(entry.getProviderType());
        AuReApp.getModel().getOperationModel().insert(operation);
    }

    public static final Parcelable.Creator<DiskSpaceHandler> CREATOR
    = new Parcelable.Creator<DiskSpaceHandler>() {
        public DiskSpaceHandler createFromParcel(Parcel in) {
            return new DiskSpaceHandler(in);
        }

        public DiskSpaceHandler[] newArray(int size) {
            return new DiskSpaceHandler[size];
        }
    };

    /**
     * Keeps no state, so parcelling writes nothing and both constructors build the same handler.
     */
    public DiskSpaceHandler() {
    }

    public DiskSpaceHandler(Parcel in) {
    }
}
