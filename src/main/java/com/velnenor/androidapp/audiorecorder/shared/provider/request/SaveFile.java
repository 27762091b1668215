/*
 * Validates a recording already written to the provider and reports the result through an
 * Operation. execute calls validateFile, which checks network requirements, reads audio info from
 * the file's location and size, and stores the duration on the entry. Low free space, a valid file
 * or a corrupt file decides the message; any ProviderException makes execute delete the file and
 * return false. onSuccess hands the entry to RequestOperations.onSaveFinished.
 */
package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfoFactory;
import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestOperations;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderAuthenticationException;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

/**
 * Save a file operation, valids the file integrity and notifies MediaStore the new recording.
 */
public class SaveFile extends ProviderRequest {

    private final Entry mEntry;
    private final Operation mOperation;

    public SaveFile(Provider provider, Entry entry) {
        this(provider, entry, false);
    }

    public SaveFile(Provider provider, Entry entry, boolean isFilter) {
        this(provider, entry, isFilter, false);
    }

    public SaveFile(Provider provider, Entry entry, boolean isFilter, boolean isDetached) {
        super(provider, isDetached, null);
        // isFilter picks SAVE_FILTER over SAVE_FILE, and isDetached goes straight to the base
        // constructor; the one- and two-argument forms pass false for both.
        OperationType type = isFilter ? OperationType.SAVE_FILTER : OperationType.SAVE_FILE;

        mEntry = entry;
        mOperation = Operation.fromEntry(type, mEntry);
        mOperation.setRequestId(getId());
    }

    @Override
    protected boolean execute() {
        Thread.currentThread().setName(getClass().getSimpleName());
        boolean success = false;
        try {
            validateFile();
            success = true;

        } catch (ProviderAuthenticationException e) {
            // An auth failure also reports the unauthenticated provider before the same cleanup
            // that runs for any other provider failure.
            getRequestOperations().onUnauth(getProviderType());
            // Executed as a precaution.
            deleteFile();
        } catch (ProviderException e) {
            // Executed as a precaution.
            deleteFile();
        }
        mOperation.setTimestamp(System.currentTimeMillis());
        return success;
    }

    private void validateFile() throws ProviderException {
        RequestOperations operations = getRequestOperations();
        operations.checkNetworkRequirements(getProviderType());

        AudioInfo info = getFileInfo();
        // The duration is written before the space check, so the entry carries it on every branch
        // below.
        mEntry.setDuration(info.getDuration());

        DiskSpaceInfo diskSpaceInfo = getProviderInterface().getDiskSpaceInfo();

        // Low space takes priority over validity: free space 50 with minimum 50 gives
        // FILE_SAVED_NO_LEFT_SPACE, with no scan and no onEntryCreated, and execute still returns
        // true.
        if (diskSpaceInfo.getFreeSpace() <= diskSpaceInfo.getMinFreeSpace()) {
            mOperation.setMessage(OperationMessage.FILE_SAVED_NO_LEFT_SPACE);

        } else if (info.isValid()) {
            mOperation.setMessage(OperationMessage.FILE_SAVED);
            mOperation.setReturnedUri(mEntry.getUri());
            getProviderInterface().scanFile(mEntry);
            operations.onEntryCreated(mEntry);

        } else {
            // A corrupt file throws, so the catch in execute deletes it and returns false.
            throw new ProviderException("Corrupted file");
        }
    }

    private void deleteFile() {
        try {
            getProviderInterface().deleteFile(mEntry);
            // ERROR_ON_SAVE is set only if the delete succeeds; if the delete throws, the message
            // is left unchanged.
            mOperation.setMessage(OperationMessage.ERROR_ON_SAVE);

        } catch (ProviderException e) {
            // Operation will fail anyways, nothing to do here...
        }
    }

    /**
     * Builds AudioInfo from the provider's file location and size plus the entry's name and
     * timestamp; either provider call can throw ProviderException into the handler in execute.
     */
    private AudioInfo getFileInfo() throws ProviderException {
        FileLocation location = getProviderInterface().retrieveFileLocation(mEntry);
        AudioInfoFactory factory = new AudioInfoFactory();
        long fileSize = getProviderInterface().getFileSize(mEntry);
        return factory.create(getContext(), location, mEntry.getName(), fileSize, mEntry.getTimestamp());
    }

    @Override
    public Operation getOperation() {
        return mOperation;
    }

    @Override
    protected void onSuccess() {
        RequestOperations operations = getRequestOperations();
        operations.onSaveFinished(mEntry);
    }
}
