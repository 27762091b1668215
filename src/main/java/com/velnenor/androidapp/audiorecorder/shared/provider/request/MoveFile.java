package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import android.support.annotation.IntRange;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestOperations;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderAuthenticationException;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;

/**
 * Moves a file from one provider to another, the file keeps the same name in the moving operation.
 */
public class MoveFile extends ProviderRequest {

    private final Entry mSrcEntry;

    private final Operation mOperation;

    private CountingInputStream mInputStream;
    private long mFileSize;

    /**
     * Needed for retrieving info (filesize and inputstream) for the destination provider.
     */
    private ProviderInterface mSourceInterface;

    /**
     * The request runs against destProvider; srcProvider is only used to obtain its interface for
     * reading and deleting the source.
     */
    public MoveFile(Provider destProvider, Provider srcProvider, Entry entry) {
        super(destProvider);
        mSrcEntry = entry;

        // A copy is retagged with the destination type only to precompute the returned URI before
        // execute runs.
        Entry destEntry = entry.copy();
        destEntry.setProviderType(getProviderType());

        mOperation = Operation.fromEntry(OperationType.MOVE_FILE, mSrcEntry);
        mOperation.setRequestId(getId());
        mOperation.setProviderType(destProvider.getProviderType());
        mOperation.setReturnedUri(destEntry.getUri());
        mOperation.addParameter("entry_name", entry.getSimpleName());

        mSourceInterface = srcProvider.getProviderInterface();

    }

    @Override
    protected boolean execute() {
        Thread.currentThread().setName(getClass().getSimpleName());
        boolean success = false;
        try {
            RequestOperations operations = getRequestOperations();
            operations.checkNetworkRequirements(getProviderType());
            // The free space check runs before any bytes are read, so a move into a full provider
            // fails early.
            operations.hasFreeSpace(mSrcEntry);
            mFileSize = mSourceInterface.getFileSize(mSrcEntry);
            // The counting wrapper is kept in a field so getProgress can report bytes consumed
            // while createFile reads it.
            mInputStream = getInputStream(mSrcEntry);

            // The destination is fully written before the source is deleted; a failure here leaves
            // the source untouched.
            Entry destEntry = createDestinationFile();
            destEntry.setFormat(mSrcEntry.getFormat());
            destEntry.setDuration(mSrcEntry.getDuration());
            destEntry.setChannels(mSrcEntry.getChannels());
            destEntry.setTimestamp(mSrcEntry.getTimestamp());

            // Remove old file
            removeOldFile();

            operations.onEntryUpdated(mSrcEntry, destEntry);
            mOperation.setReturnedUri(destEntry.getUri());
            mOperation.setMessage(OperationMessage.FILE_MOVED);
            getProviderInterface().scanFile(destEntry);
            success = true;

        } catch (ProviderAuthenticationException e) {
            // On failure the returned URI is reset to the source, because the constructor preset
            // it to the destination.
            mOperation.setReturnedUri(mSrcEntry.getUri());
            mOperation.setMessage(OperationMessage.PROVIDER_UNAVAILABLE);
            getRequestOperations().onUnauth(getProviderType());

        } catch (ProviderException e) {
            mOperation.setReturnedUri(mSrcEntry.getUri());
            mOperation.setMessage(OperationMessage.ERROR_ON_MOVE_FILE);
        }
        mOperation.setTimestamp(System.currentTimeMillis());
        return success;
    }

    private CountingInputStream getInputStream(Entry entry) throws ProviderException {
        InputStream is = mSourceInterface.getInputStream(entry);
        if (is == null) {
            throw new ProviderException("Error on move file");
        }
        return new CountingInputStream(is);
    }

    /**
     * Creates a new destination file inside the newProvider
     * @return the created destination entry
     * @throws ProviderException File is null or IOException on newProvider
     */
    private Entry createDestinationFile()
            throws ProviderException {
        Entry destEntry = getProviderInterface().createFile(mSrcEntry, mInputStream, mFileSize);
        if (destEntry == null) {
            throw new ProviderException("Error on move file");
        }
        return destEntry;
    }

    @Override
    protected void onCancel() {
        // Closing the stream aborts the copy that createFile is reading from.
        closeInputStream();
    }

    private void closeInputStream() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException ioe) {
                // Nothing to do here
            }
        }
    }

    /**
     * Removes old file from the previous provider, does the move request succeed with no errors.
     * @throws ProviderException IOException on oldProvider or File null (not found)
     */
    private void removeOldFile() throws ProviderException {
        // Here is where the problem can happen, it will notify for error but
        // the new file will exist anyway. In this case, we will have two instances of the
        // same file in different providers.
        mSourceInterface.deleteFile(mSrcEntry);
    }

    @Override
    public Operation getOperation() {
        return mOperation;
    }

    @Override
    public @IntRange(from=0, to=100) int getProgress() {
        int progress = 0;
        if (mFileSize > 0 && mInputStream != null) {
            // For example, 2,500 of 10,000 bytes read gives 25; a zero size or no stream yet gives
            // 0.
            progress = Math.round(mInputStream.getByteCount() / (mFileSize*1.0f) * 100);
        }
        return progress;
    }
}
