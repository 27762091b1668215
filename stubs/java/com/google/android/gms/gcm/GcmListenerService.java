/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService of play-services-gcm, which is not
 * served here: the service that receives downstream messages. Each start intent is one message:
 * its extras are the message data, with the sender id in the "from" extra. The message is handed
 * to onMessageReceived on a background thread, one at a time, and the service stops itself when
 * the last one is done.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the service that receives messages.
 */
public abstract class GcmListenerService extends Service {

    /** Extra of a message intent holding the sender id. */
    private static final String EXTRA_FROM = "from";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called on a background thread for each message received.
     *
     * @param from the sender id.
     * @param data the message data as key/value pairs.
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Unlike the library, which looks at the message type and handles deleted messages and
        // send events separately, this stub treats any start intent with extras as a message.
        final Bundle data = new Bundle(extras);
        final String from = data.getString(EXTRA_FROM);
        data.remove(EXTRA_FROM);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf(startId);
                        }
                    });
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }
}
