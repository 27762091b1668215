package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import android.os.Looper;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderAuthenticationException;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

/**
 * Requests disk space information from the provider
 * @see DiskSpaceInfo
 */
public class GetDiskInfo extends ProviderRequest {

    private DiskSpaceInfo mInfo;

    public GetDiskInfo(Provider provider) {
        // Unlike the file-changing requests, this one uses the three-argument constructor with
        // true and null.
        super(provider, true, null);
    }

    @Override
    protected boolean execute() {
        // Compares thread names rather than thread objects, so a worker thread renamed to the main
        // thread's name would also be rejected.
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }

        boolean success = false;
        try {
            getRequestOperations().checkNetworkRequirements(getProviderType());
            mInfo = getProviderInterface().getDiskSpaceInfo();
            success = true;
        } catch (ProviderAuthenticationException e) {
            // Minus one in every field marks an authentication failure, as distinct from the zero
            // values used for other errors.
            mInfo = new DiskSpaceInfo(-1, -1, -1);
            getRequestOperations().onUnauth(getProviderType());

        } catch(ProviderException e){
            // Any other provider error leaves zeros, so mInfo is non-null after every execute that
            // does not throw.
            mInfo = new DiskSpaceInfo(0, 0, 0);
        }

        return success;
    }

    /**
     * Returns the disk space info of the provider
     * obtained by the request operation {@link #execute()}.
     * @see DiskSpaceInfo
     * @return disk space info object, null if the operation hasnt been executed yet
     */
    public DiskSpaceInfo getDiskSpaceInfo() {
        return mInfo;
    }

}
