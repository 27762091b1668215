package com.velnenor.androidapp.audiorecorder.shared.provider;

import android.support.annotation.IntRange;
import android.util.SparseArray;

import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;

/**
 * This queue keep the request as a FIFO.
 * No request will be executed twice.
 */
public class RequestQueue implements ProviderRequest.RequestListener {

    /**
     * Listener for the Queue actions.
     */
    public interface RequestQueueListener {

        void onEmptyQueue(Operation operation);

        void onOperationStateChanged(Operation operation);
    }

    /**
     * This is the limit on requests running from this queue at once. Requests started directly
     * outside the queue do not count toward it.
     */
    private final int mMaxRunningRequests;
    private final SparseArray<ProviderRequest> mRunningRequests;
    private final SparseArray<ProviderRequest> mReadyRequests;
    private final RequestQueueListener mListener;
    private final Object mLock;

    public RequestQueue(int maxRequests, RequestQueueListener listener) {
        mMaxRunningRequests = maxRequests;
        mListener = listener;
        mReadyRequests = new SparseArray<>();
        mRunningRequests = new SparseArray<>(mMaxRunningRequests);
        mLock = new Object();
    }

    /**
     * Add a request into queue.
     * @param request Request that will be executed.
     */
    public void addRequest(ProviderRequest request) {
        // This queue will be listener of the request
        request.addListener(this);
        synchronized (mLock) {
            mReadyRequests.append(request.getId(), request);
            updateOperation(request.getOperation());
        }
        // This runs outside the lock. updateQueue takes the lock itself.
        updateQueue();
    }

    /**
     * Cancel a specific request identified by it's request id.
     * @param id The request id.
     */
    public void cancelRequest(int id) {
        ProviderRequest request = getRequest(id);
        if (request != null) {
            cancelRequest(request);
        }
        updateQueue();
    }

    /**
     * Called when this request finishes.
     * @param request The finished request.
     */
    @Override
    public void onRequestFinished(ProviderRequest request) {

        int id = request.getId();
        synchronized (mLock) {
            // The request is removed before the queue is refilled, so its slot is free for the
            // next request.
            mRunningRequests.delete(id);
        }
        Operation operation = request.getOperation();
        if (operation != null) {
            switch (request.getState()) {
                case SUCCESS:
                    operation.setOperationStatus(OperationStatus.SUCCESS);
                    break;
                case ERROR:
                    operation.setOperationStatus(OperationStatus.ERROR);
                    break;
                // A canceled request is reported to listeners as an error.
                case CANCELED:
                    operation.setOperationStatus(OperationStatus.ERROR);
                    break;
                default: break;
            }
            updateOperation(operation);
        }
        updateQueue();
        checkEmptyQueue(operation);

        // Removing the listener here leaves nothing to notify. onFinish also clears all listeners
        // afterward.
        request.removeListener(this);
    }

    /**
     * Called when a request notify an update.
     * @param request The corresponding request of this update.
     */
    @Override
    public void onRequestUpdate(ProviderRequest request) {
        Operation operation = request.getOperation();
        if (operation != null) {
            updateOperation(operation);
        }
    }

    /**
     * Check if the queue is empty and call listener passing the respective Operation.
     * @param operation The corresponding operation from that request/queue.
     */
    public void checkEmptyQueue(Operation operation) {
        if (mRunningRequests.size() == 0 && mReadyRequests.size() == 0 && operation != null
                && mListener != null) {
            mListener.onEmptyQueue(operation);
        }
    }

    /**
     * Get progress for a specific request, identified by it's id.
     * @param id The request id.
     * @return a int representing the percentage progress. [0..100]
     */
    public @IntRange(from = 0, to = 100) int getRequestProgress(int id) {
        ProviderRequest request = getRequest(id);
        return request != null ? request.getProgress() : 0;
    }

    /**
     * Get a request from this id in running or ready list.
     * @param id The request id.
     * @return The request that has the id parameter or null.
     */
    public ProviderRequest getRequest(int id) {
        synchronized (mLock) {
            ProviderRequest request = mRunningRequests.get(id);
            ProviderRequest runningRequest = mRunningRequests.get(id);
            if (runningRequest == null) {
                request = mReadyRequests.get(id);
            }
            return request;
        }
    }

    /**
     * Cancel a request. The request will go for error.
     * @param request The request that will be canceled.
     */
    private void cancelRequest(ProviderRequest request) {
        if (request != null && request.getState() != ProviderRequest.RequestState.CANCELED) {
            request.cancel();
        }
    }

    /**
     * Call the first element in FIFO and remove it.
     */
    private void callNextRequest() {
        synchronized (mLock) {
            boolean waiting = true;
            while (waiting && mReadyRequests.size() > 0) {
                // SparseArray keeps its keys sorted, and ids only increase, so index zero is the
                // oldest request.
                ProviderRequest call = mReadyRequests.valueAt(0); // The first in FIFO is zero.
                int key = call.getId();
                // Canceled requests are dropped without starting. The loop goes on until one
                // request has started or the list is empty.
                mReadyRequests.remove(key);
                if (call.getState() != ProviderRequest.RequestState.CANCELED) {
                    startRequest(key, call);
                    waiting = false;
                }
            }
        }
    }


    /**
     * Start the respective request and move it that's to running list.
     * @param key The request identification.
     * @param request The request.
     */
    private void startRequest(int key, ProviderRequest request) {
        Operation operation = request.getOperation();
        // The request is added to the running list before start(), so a synchronous request that
        // finishes inside start() is removed from that list.
        mRunningRequests.append(key, request);
        request.start();

        if (operation != null) {
            RequestOperations requestOperations = request.getRequestOperations();
            if (requestOperations != null) {
                requestOperations.onStartRequest(operation);
            }
            operation.setOperationStatus(OperationStatus.RUNNING);
            updateOperation(operation);
        }
    }

    /**
     * Check if this id refers to some request in the queue.
     * @param requestId The request id.
     * @return true if it refers to some request in the queue, false otherwise.
     */
    public boolean hasId(int requestId) {
        // This read does not take the lock.
        return mReadyRequests.get(requestId) != null || mRunningRequests.get(requestId) != null;
    }

    /**
     * Call the listener OnOperationStateChanged if the operation is not null.
     * @param operation The operation whose state changed.
     */
    private void updateOperation(Operation operation) {
        if (operation != null && mListener != null) {
            mListener.onOperationStateChanged(operation);
        }
    }

    /**
     * Update the number of elements on queue.
     * When a request ends call this to check if other requests need to start.
     */
    private void updateQueue() {
        // Start request for all the ready requests that have not been executed.
        synchronized (mLock) {
            final int runningCount = mRunningRequests.size();
            final int readyCount = mReadyRequests.size();

            int startCount = 0; // Number of ready requests to start now.
            // Worked example: with a max of 3, 1 running and 5 ready, there are 2 free slots, so 2
            // requests start. With 1 ready, only 1 request starts.
            int freeSlots = mMaxRunningRequests - runningCount; // Free running slots.

            // With free slots, start as many ready requests as fit into them.
            if (freeSlots > 0) {
                startCount = Math.min(freeSlots, readyCount);
            }
            for (int i = 0; i < startCount; i++) {
                callNextRequest();
            }
        }
    }
}
