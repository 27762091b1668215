/*
 * Base class for one provider action, run by a RequestQueue or started directly by a Provider. Its
 * lifecycle is tracked in RequestState. Each request gets a process-wide increasing id and begins
 * READY. start() moves it to RUNNING, and it ends in SUCCESS or ERROR when onPostExecute reports
 * the result, or in CANCELED through cancel(). Subclasses react through the onSuccess, onError and
 * onCancel hooks, and need setRequestOperations called before they use getRequestOperations.
 */
package com.velnenor.androidapp.audiorecorder.shared.provider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;

import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.command.AsyncCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provider Request encapsulates an action in the RequestQueue.
 */
public abstract class ProviderRequest extends AsyncCommand {

    /**
     * Shared by every request; incrementAndGet makes the first id 1 and keeps ids unique across
     * threads, which matters because RequestQueue uses them as keys.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    private final Provider mProvider;
    private final boolean mSynchronous;
    private final int mId;
    /**
     * A set, so registering the same listener twice still yields one finish callback.
     */
    private final Set<RequestListener> mListeners = new ArraySet<>();

    private RequestState mState;
    private RequestOperations mRequestOperations;

    public enum RequestState {
        READY,
        RUNNING,
        ERROR,
        SUCCESS,
        CANCELED
    }

    /**
     * Listener for request updates and completion.
     */
    public interface RequestListener {

        /**
         * Called when the state of a request change.
         * @param request The request the update comes from.
         */
        void onRequestUpdate(ProviderRequest request);

        /**
         * Called after the execution of the request finished.
         * @param request The corresponding request.
         */
        void onRequestFinished(ProviderRequest request);
    }

    public ProviderRequest(Provider provider) {
        this(provider, false, null);
    }

    public ProviderRequest(Provider provider, boolean synchronous, RequestListener listener) {
        super(provider.getContext(), null);
        mProvider = provider;
        mSynchronous = synchronous;
        mId = ID_COUNTER.incrementAndGet();
        mState = RequestState.READY;
        // addListener ignores null, so the one-argument constructor registers no listener.
        addListener(listener);
    }

    public Provider getProvider() {
        return mProvider;
    }

    protected ProviderType getProviderType() {
        return mProvider.getProviderType();
    }

    protected ProviderInterface getProviderInterface() {
        return mProvider.getProviderInterface();
    }

    @Override
    public final void start() {
        // A request can start only once; a second call, or a call after cancel or setError,
        // throws.
        if (mState != RequestState.READY) {
            throw new IllegalStateException("The state must be 'READY'.");
        }
        // RUNNING is set before dispatch so that a synchronous run finishing inside startSync
        // finds the state setSuccess requires.
        mState = RequestState.RUNNING;
        if (mSynchronous) {
            super.startSync();
        } else {
            super.start();
        }
    }

    protected void onReady() {

    }

    public final void setError() {
        // An error may be set before the request starts as well as while it runs.
        if (mState != RequestState.RUNNING && mState != RequestState.READY) {
            throw new IllegalStateException("The state must be 'RUNNING' or 'READY'.");
        }
        mState = RequestState.ERROR;
        onError();
    }

    private void setSuccess() {
        if (mState != RequestState.RUNNING) {
            throw new IllegalStateException("The state must be 'RUNNING'.");
        }
        mState = RequestState.SUCCESS;
        onSuccess();
    }

    public final void cancel() {
        // A request already in ERROR can still be canceled; SUCCESS and CANCELED cannot.
        if (mState != RequestState.RUNNING && mState != RequestState.READY
                && mState != RequestState.ERROR) {
            throw new IllegalStateException("The request state must be 'RUNNING' or 'READY'.");
        }

        RequestState previousState = mState;
        mState = RequestState.CANCELED;

        // Send request on cancel.
        onCancel();
        // Call request finish if the state was ready.
        if (previousState == RequestState.READY) {
            // A request canceled while READY never executes, so no onPostExecute will follow.
            // Finishing here tells listeners now, and the CANCELED state keeps setError from
            // running. A RUNNING request is finished later by onPostExecute.
            onFinish(false);
        }
    }

    protected RequestOperations getRequestOperations() {
        if (mRequestOperations != null) {
            return mRequestOperations;
        }
        // Fails fast when setRequestOperations was not called before use.
        throw new IllegalStateException("The request operation must be not null");
    }

    public void setRequestOperations(RequestOperations requestOperations) {
        mRequestOperations = requestOperations;
    }

    public final RequestState getState() {
        return mState;
    }

    public final int getId() {
        return mId;
    }

    public void addListener(@Nullable RequestListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeListener(@Nullable RequestListener listener) {
        mListeners.remove(listener);
    }

    @NonNull
    protected List<RequestListener> getListeners() {
        // Returns a copy so listeners can remove themselves during onRequestFinished, as
        // RequestQueue does, without altering the set being iterated.
        return new ArrayList<>(mListeners);
    }

    protected void onCancel() {
        //Do nothing in this class.
    }

    protected void onSuccess() {
        //Do nothing in this class.
    }

    protected void onError() {
        //Do nothing in this class.
    }

    private void onFinish(boolean result) {
        // A canceled request keeps CANCELED whatever result arrives; otherwise true leads to
        // SUCCESS and false to ERROR, each running its hook before listeners are told.
        if (mState != RequestState.CANCELED) {
            if (result) {
                setSuccess();
            } else {
                setError();
            }
        }

        for (RequestListener listener : getListeners()) {
            listener.onRequestFinished(this);
        }
        // After clearing, a later finish notifies nobody unless listeners were added again.
        mListeners.clear();
    }

    @Override
    protected void onPostExecute(boolean result) {
        super.onPostExecute(result);
        onFinish(result);
    }

    @Override
    protected boolean onPreExecute() {
        return true;
    }

    public Operation getOperation() {
        // Null by default, and RequestQueue then skips operation status updates for this request.
        return null;
    }

    public int getProgress() {
        // Subclasses override this to report progress; RequestQueue passes the value on as a
        // percentage in 0..100.
        return 0;
    }
}
