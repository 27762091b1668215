package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

import java.io.OutputStream;

/**
 * Request to obtain an OutputStream used to write a recording in the provider.
 * @see com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface#getOutputStream(Entry)
 * @see #getOutputStream()
 */
public class RetrieveOutputStream extends ProviderRequest {

    private OutputStream mOutputStream;

    private final Entry mEntry;

    public RetrieveOutputStream(Provider provider, Entry entry) {
        super(provider, true, null);
        mEntry = entry;
    }

    @Override
    protected boolean execute() {
        // No network check is made before asking the provider for the stream.
        boolean success = false;
        try {
            // The caller of getOutputStream owns the stream and must close it.
            mOutputStream = getProviderInterface().getOutputStream(mEntry);
            success = true;

        } catch (ProviderException e) {
            // Nothing to finish here
        }

        return success;
    }

    /**
     * Return OutputStream to write into provider, return null if an error ocurred
     * @see com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface#getOutputStream(Entry)
     */
    public OutputStream getOutputStream() {
        return mOutputStream;
    }
}
