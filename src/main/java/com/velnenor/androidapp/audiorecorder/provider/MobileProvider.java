/*
 * Fronts one storage backend and turns each user action into a request object. Refresh and the
 * edit actions get the shared RequestOperations and are appended to the RequestQueue for their
 * OperationType. ProviderManager builds that queue map once and gives the same map to every
 * provider, so a crop from any provider lands in the same CROP_FILE queue. Authentication and
 * unlink requests are started directly instead of being queued.
 */
package com.velnenor.androidapp.audiorecorder.provider;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.androidapp.audiorecorder.provider.request.RetryOperation;
import com.velnenor.androidapp.audiorecorder.provider.request.authentication.FinishAuthentication;
import com.velnenor.androidapp.audiorecorder.provider.request.authentication.RefreshProvider;
import com.velnenor.androidapp.audiorecorder.provider.request.authentication.StartAuthentication;
import com.velnenor.androidapp.audiorecorder.provider.request.authentication.Unlink;
import com.velnenor.androidapp.audiorecorder.provider.request.edit.CropAudio;
import com.velnenor.androidapp.audiorecorder.provider.request.edit.Normalization;
import com.velnenor.androidapp.audiorecorder.provider.request.edit.WindFilter;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestOperations;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestQueue;

import java.util.Map;

/**
 * This is the external interface to access provider operations for a specific provider.
 */
public class MobileProvider extends Provider {

    /**
     * The queues map must hold an entry for every type used here: SYNC, WIND_FILTER, NORMALIZE,
     * CROP_FILE and RETRY. Otherwise Map.get returns null and the addRequest call throws a
     * NullPointerException.
     */
    public MobileProvider(final Context context, final ProviderInterface providerInterface,
                          final Map<OperationType, RequestQueue> queues, final RequestOperations requestOperations) {
        super(context, providerInterface, queues, requestOperations);
    }

    /**
     * Refreshes the directory listing of this provider.
     */
    public void refresh() {
        ProviderRequest refreshProvider = new RefreshProvider(this);
        // The operations are attached before addRequest, so the request carries them from the
        // moment it enters the queue.
        refreshProvider.setRequestOperations(mRequestOperations);
        mQueues.get(OperationType.SYNC).addRequest(refreshProvider);
    }

    public void applyFilter(@NonNull final Entry entry) {
        ProviderRequest windFilter = new WindFilter(this, entry);
        windFilter.setRequestOperations(mRequestOperations);
        // Wind filter requests go to their own queue object, separate from the NORMALIZE and
        // CROP_FILE queues.
        mQueues.get(OperationType.WIND_FILTER).addRequest(windFilter);
    }

    public void normalize(@NonNull final Entry entry) {
        ProviderRequest normalization = new Normalization(this, entry);
        normalization.setRequestOperations(mRequestOperations);
        mQueues.get(OperationType.NORMALIZE).addRequest(normalization);
    }

    /**
     * startMs and endMs are passed to CropAudio unchanged; no range or ordering check happens
     * here.
     */
    public ProviderRequest crop(@NonNull final Entry entry, final double startMs, final double endMs) {
        ProviderRequest cropRequest = new CropAudio(this, entry, startMs, endMs);
        cropRequest.setRequestOperations(mRequestOperations);
        mQueues.get(OperationType.CROP_FILE).addRequest(cropRequest);
        // Unlike the other edits, the queued request is returned so the caller can keep a handle
        // to it. ProviderManager.cropFile ignores it.
        return cropRequest;
    }

    public void retry(Entry entry) {
        RetryOperation retryOperation = new RetryOperation(this, entry);
        mQueues.get(OperationType.RETRY).addRequest(retryOperation);
    }

    /**
     * The listener may be null. The request runs through start() at once, not through a queue.
     */
    public void startAuthentication(@Nullable final ProviderRequest.RequestListener requestListener) {
        new StartAuthentication(this, requestListener).start();
    }

    public void unlink() {
        new Unlink(this).start();
    }

    /**
     * The intent is passed to FinishAuthentication as given, including null.
     */
    public void finishAuthentication(@Nullable final Intent intent) {
        new FinishAuthentication(this, intent).start();
    }

}
