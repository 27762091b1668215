/*
 * Records operation changes reported by request queues. ProviderManager creates one instance and
 * hands it to every RequestQueue as their listener. Each callback wraps an insert into the app's
 * operation model in a command on a private CommandQueue, so the write happens through that queue
 * rather than inline in the callback.
 */
package com.velnenor.androidapp.audiorecorder.provider;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestQueue;
import com.velnenor.androidapp.common.command.CommandQueue;

public class OperationUpdater implements RequestQueue.RequestQueueListener {

    private final CommandQueue mQueue;

    public OperationUpdater(final Context context) {
        // init runs here, so the queue is ready before any callback adds a command.
        mQueue = new CommandQueue(context, false, null);
        mQueue.init();
    }

    @Override
    public void onOperationStateChanged(final Operation operation) {
        mQueue.add(new CommandQueue.Command() {

            @Override
            public boolean run() {
                AuReApp.getModel().getOperationModel().insert(operation);
                return true;
            }

            @Override
            public void onFinish(boolean endedAbruptly) {

            }
        });
    }

    @Override
    public void onEmptyQueue(final Operation operation) {
        mQueue.add(new CommandQueue.Command() {

            @Override
            public boolean run() {
                AuReApp.getModel().getOperationModel().insert(operation);
                return true;
            }

            @Override
            public void onFinish(boolean endedAbruptly) {

            }
        });
    }
}
