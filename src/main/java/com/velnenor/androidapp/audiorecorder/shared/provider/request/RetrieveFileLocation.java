package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import android.os.Looper;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

/**
 * Obtains the Location of the file which can be used as url to play back.
 *
 * @see #getFileLocation() 
 * @see com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface#retrieveFileLocation(Entry) 
 */
public class RetrieveFileLocation extends ProviderRequest {

    private FileLocation mLocation;

    private final Entry mEntry;

    /**
     * Creates an asynchronous operation which will retrieve the FileLocation of the file stored in Entry
     * @param provider Provider where the file is
     * @param entry File entry to obtain the file url
     */
    public RetrieveFileLocation(Provider provider, Entry entry) {
        // Like the other lookups, a provider error is swallowed and only shows as a false result
        // and a null location.
        super(provider, true, null);
        mEntry = entry;
    }

    @Override
    protected boolean execute() {
        // Rejects running where the thread name matches the main thread's, since the lookup may do
        // disk or network work.
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }

        boolean success = false;
        try {
            getRequestOperations().checkNetworkRequirements(getProviderType());
            mLocation = getProviderInterface().retrieveFileLocation(mEntry);
            success = true;

        } catch (ProviderException e) {
            // Nothing to finish here
        }

        return success;
    }

    /**
     * Obtains the FileLocation retrieved by the request operation {@link #execute()}.
     * @see com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface#retrieveFileLocation(Entry)
     * @return the FileLocation, null if an error happened
     */
    public FileLocation getFileLocation() {
        return mLocation;
    }

}
