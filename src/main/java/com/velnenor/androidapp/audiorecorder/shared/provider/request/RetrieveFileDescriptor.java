package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

/**
 * Retrieves a File used to obtain a ParcelFileDescriptor.
 * 
 * @see #getFileDescriptor() 
 * @see com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface#getFileDescriptor(Entry) 
 */
public class RetrieveFileDescriptor extends ProviderRequest {

    private ParcelFileDescriptor mFileDescriptor;
    private final Entry mEntry;

    public RetrieveFileDescriptor(Provider provider, Entry entry) {
        // A failed lookup leaves the descriptor null, which is what getFileDescriptor reports as
        // an error.
        super(provider, true, null);
        mEntry = entry;
    }

    @Override
    protected boolean execute() {
        // The descriptor lookup may block, so calling it on the thread named like the main thread
        // is refused with an exception.
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }

        boolean success = false;
        try {
            getRequestOperations().checkNetworkRequirements(getProviderType());
            mFileDescriptor = getProviderInterface().getFileDescriptor(mEntry);
            success = true;

        } catch (ProviderException e) {
            // Nothing to finish here
        }

        return success;
    }

    /**
     * Obtains the FileDescriptor retrieved by the request operation {@link #execute()}.
     * @see com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface#getFileDescriptor(Entry)
     * @return The FileDescriptor, null if an error happened
     */
    public ParcelFileDescriptor getFileDescriptor() {
        return mFileDescriptor;
    }

}
