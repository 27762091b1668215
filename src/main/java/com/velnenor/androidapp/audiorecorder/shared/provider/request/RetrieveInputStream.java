package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

import java.io.InputStream;

/**
 * Retrieves an InputStream to read information from a recording stored in the provider.
 * @see #getInputStream()
 * @see com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface#getInputStream(Entry)
 */
public class RetrieveInputStream extends ProviderRequest {

    private InputStream mInputStream;

    private final Entry mEntry;

    public RetrieveInputStream(Provider provider, Entry entry) {
        super(provider, true, null);
        mEntry = entry;
    }

    @Override
    protected boolean execute() {
        // There is no main thread or network check here, unlike the descriptor and location
        // requests.
        boolean success = false;
        try {
            // Ownership of the returned stream passes to the caller of getInputStream, which must
            // close it.
            mInputStream = getProviderInterface().getInputStream(mEntry);
            success = true;

        } catch (ProviderException e) {
            // Nothing to finish here
        }

        return success;
    }

    /**
     * Obtains the InputStream retrieved by the request operation {@link #execute()}.
     * @return the InputStream, null if an error occurred
     * @see com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface#getInputStream(Entry)
     */
    public InputStream getInputStream() {
        return mInputStream;
    }

}
