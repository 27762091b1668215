/*
 * Checks before recording that the entry has a destination and that its storage provider has room,
 * and records a LOW_SPACE operation for the user when it does not. prepare fetches the file
 * location and the free, minimum and low-water figures from the provider manager, then takes the
 * first matching case. Failing cases end in a LowSpaceException after any operation has been
 * inserted, while the low-water case only warns. The other lifecycle hooks do nothing and no state
 * is parcelled.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.initialization;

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
 * Initialization handler that checks the available disk space.
 */
public class DiskSpaceHandler implements InitializationHandler {

    public static final Parcelable.Creator<DiskSpaceHandler> CREATOR =
            new Parcelable.Creator<DiskSpaceHandler>() {
                @Override
                public DiskSpaceHandler createFromParcel(Parcel in) {
                    return new DiskSpaceHandler(in);
                }

                @Override
                public DiskSpaceHandler[] newArray(int size) {
                    return new DiskSpaceHandler[size];
                }
            };

    /**
     * Constructor.
     */
    public DiskSpaceHandler() {
        // do nothing
    }

    public DiskSpaceHandler(Parcel in) {
        // do nothing
    }

    @Override
    public void prepare(Context context, Entry entry) throws AudioRecorderException {
        // Stays true on the no-problem path and in the low-water case, which warns without
        // stopping recording.
        boolean result = true;

        @SuppressWarnings("deprecation")
        FileLocation newFileDestination
                = AuReApp.getProviderManager().retrieveFileLocation(entry);

        DiskSpaceInfo diskSpaceInfo
                = AuReApp.getProviderManager().getDiskSpaceInfo(entry);

        // A null location or empty URL fails without inserting any operation for the user.
        if (newFileDestination == null || TextUtils.isEmpty(newFileDestination.getUrl())) {
            result = false;
        } else if (diskSpaceInfo.getFreeSpace() == -1) {
            result = false;
            setLowSpaceOperation(entry, OperationMessage.PROVIDER_UNAVAILABLE);
        } else if (diskSpaceInfo.getFreeSpace() <= diskSpaceInfo.getMinFreeSpace()) {
            result = false;
            setLowSpaceOperation(entry, OperationMessage.NO_LEFT_SPACE);
        } else if (diskSpaceInfo.getFreeSpace() <= diskSpaceInfo.getOnLowFreeSpace()) {
            setLowSpaceOperation(entry, OperationMessage.LOW_SPACE);
        }

        if (!result) {
            throw new LowSpaceException("Not enough space available!");
        }

    }

    /**
     * Builds an ERROR-status LOW_SPACE operation carrying the entry's provider type and the given
     * message, and stores it in the app's operation model.
     */
    private void setLowSpaceOperation(Entry entry, OperationMessage message) {
        Operation operation = Operation.fromEntry(OperationType.LOW_SPACE, entry);
        operation.setMessage(message);
        operation.setOperationStatus(OperationStatus.ERROR);
        operation.setProviderType(entry.getProviderType());

        AuReApp.getModel().getOperationModel().insert(operation);
    }

    @Override
    public void release() throws AudioRecorderException {
        // do nothing
    }

    @Override
    public void onPauseRecording() throws AudioRecorderException {
        // do nothing
    }

    @Override
    public void onResumeRecording() throws AudioRecorderException {
        // do nothing
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // do nothing
    }

}
