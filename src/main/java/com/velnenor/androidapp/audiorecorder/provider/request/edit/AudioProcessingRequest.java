package com.velnenor.androidapp.audiorecorder.provider.request.edit;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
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

/*
 * This class is the model for a file editing task.
 */
public abstract class AudioProcessingRequest extends ProviderRequest {
    private final Entry mSrcEntry;
    private final Operation mOperation;
    private Entry mDstEntry;
    private boolean mCancelled;

    /**
     * Constructor.
     *
     * @param provider The provider to use.
     * @param srcEntry The entry to edit.
     * @param type     The type of operation.
     */
    public AudioProcessingRequest(Provider provider, Entry srcEntry,
            OperationType type) {
        super(provider);
        mSrcEntry = srcEntry;
        // The operation is built from the source entry; its returned URI starts null and is set
        // only once the destination entry exists.
        mOperation = Operation.fromEntry(type, mSrcEntry);
        mOperation.setReturnedUri(null);
        // Links the operation to this request's id so listeners can match updates to the request.
        mOperation.setRequestId(getId());
        mCancelled = false;
    }

    @Override
    protected boolean execute() {
        Thread.currentThread().setName(getClass().getSimpleName());
        boolean result = false;
        try {
            RequestOperations requestOperations = getRequestOperations();
            // Network and free space checks run before the destination entry is created, so a
            // failing check leaves no entry behind.
            requestOperations.checkNetworkRequirements(getProviderType());
            requestOperations.hasFreeSpace(mSrcEntry);
            mDstEntry = requestOperations.createEditingEntry(mSrcEntry);
            // Listeners are notified once the output URI is known, before processing starts.
            mOperation.setReturnedUri(mDstEntry.getUri());
            for (RequestListener requestListener : getListeners()) {
                requestListener.onRequestUpdate(this);
            }
            result = initProcessing();
            // Runs even when processAudio returns false, so a failed but uncancelled edit is still
            // saved.
            finishFileProcessing();
        } catch (ProviderAuthenticationException e) {
            getRequestOperations().onUnauth(getProviderType());
            // mDstEntry is still null if the failure came before createEditingEntry, so delete may
            // receive null.
            getProvider().delete(mDstEntry);
            mOperation.setMessage(OperationMessage.ERROR_ON_SAVE);
        } catch (ProviderException e) {
            getProvider().delete(mDstEntry);
            mOperation.setMessage(OperationMessage.ERROR_ON_SAVE);
        }
        return result;
    }

    /*
     * Initialize the chain of processing
     */
    private boolean initProcessing()
            throws ProviderException {

        ProviderInterface providerHandler = getProviderInterface();
        // The size passed on is the provider's file size of the source, not a value stored on the
        // entry.
        long size = providerHandler.getFileSize(mSrcEntry);
        Uri srcUri = providerHandler.getUri(mSrcEntry);
        AudioInfo recordInfo = new AudioInfo(mSrcEntry.getFormat(),
                mSrcEntry.getName(), mSrcEntry.getDuration(), mSrcEntry.getChannels(), size,
                mSrcEntry.getTimestamp());
        ParcelFileDescriptor pfd = providerHandler.getFileDescriptor(mDstEntry);
        SeekableChannel channel;
        // The channel writes into the destination entry's descriptor; the source is read through
        // srcUri.
        try {
            channel = new SeekableChannel(pfd);
        } catch (IOException e) {
            throw new ProviderException(e);
        }
        return processAudio(recordInfo, channel, srcUri, size);
    }

    /*
     * Call this when fileprocessing is finished.
     * Deletes the output if cancelled, otherwise saves it.
     */
    private void finishFileProcessing()
            throws ProviderException {
        ProviderInterface handler = getProviderInterface();
        // Cancellation is read only after processing returns, so a cancel during processing still
        // discards the whole output.
        if (mCancelled) {
            handler.deleteFile(mDstEntry);
        } else {
            // The edited copy keeps the source timestamp.
            mDstEntry.setTimestamp(mSrcEntry.getTimestamp());
            getProvider().saveSilently(mDstEntry, true);
        }
    }

    @Override
    public Operation getOperation() {
        return mOperation;
    }

    @Override
    protected void onCancel() {
        // Only sets the flag; subclasses that run an effect must also stop that effect themselves.
        mCancelled = true;
    }

    /**
     * Applies the processing to the passed audio data.
     *
     * @param info       The properties of the audio source.
     * @param sdc        A file output to write to
     * @param sourceUri  The source audio file.
     * @param sourceSize The size of the audio file.
     * @return {@code true} if the processing was successful.
     */
    protected abstract boolean processAudio(@NonNull final AudioInfo info,
            @NonNull final SeekableChannel sdc,
            @NonNull final Uri sourceUri,
            final long sourceSize);
}
