/*
 * Reads the current call state by registering a CallStateListener on a fresh HandlerThread and
 * blocking until the first idle, off-hook or ringing callback, which yields true only for idle.
 * executeTimeoutOperation overrides the TimeoutCommand hook, and the callbacks hand it their
 * result through mResult and a semaphore that starts with no permits. On API 19 and 20 the listen
 * call is made from an AsyncTask, which falls back to posting it on the looper thread if it throws
 * a RuntimeException; other versions post it directly. The looper is quit once a result arrives or
 * the wait is interrupted.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.initialization;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velnenor.androidapp.audiorecorder.shared.service.recorder.CallStateListener;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.TimeoutCommand;

import java.util.concurrent.Semaphore;

/**
 * Timeout command for telephony status requests.
 */
class TelephonyTimeoutCommand extends TimeoutCommand<Boolean> implements CallStateListener.TelephonyListener {

    private final TelephonyManager mTelephony;
    private final Semaphore mResultSemaphore = new Semaphore(1);
    private final Context mContext;

    private Boolean mResult;

    /**
     * Constructor.
     * @param context the current context.
     * @param telephony the telephony manager.
     * @param timeout the timeout timer.
     * @param listener listener for the result.
     */
    TelephonyTimeoutCommand(Context context, TelephonyManager telephony, long timeout,
            TimeoutCommand.OnResultListener<Boolean> listener) {
        super(timeout, listener);
        // Draining the single initial permit makes the first acquire wait for a callback.
        mResultSemaphore.drainPermits();
        mTelephony = telephony;
        mContext = context;
    }

    @Override
    public void onIdle() {
        // Idle means no call is active, so recording may go ahead; off-hook and ringing both yield
        // false.
        mResult = true;
        mResultSemaphore.release();
    }

    @Override
    public void onOffHook() {
        mResult = false;
        mResultSemaphore.release();
    }

    @Override
    public void onRinging() {
        mResult = false;
        mResultSemaphore.release();
    }

    @Override
    public Boolean executeTimeoutOperation() {
        // The listener's callbacks need a running looper thread separate from the one blocked in
        // acquire below.
        HandlerThread thread = new HandlerThread("Telephony Thread");
        thread.start();
        Looper looper = thread.getLooper();
        if (Build.VERSION.SDK_INT == 20 || Build.VERSION.SDK_INT == 19) {
            new CallHandler(looper).execute();
        } else {
            postTelephonyListenRequest(looper);
        }
        try {
            // Waits with no limit of its own; the timeout belongs to the TimeoutCommand base.
            mResultSemaphore.acquire();
        } catch (InterruptedException e) {
            // do nothing
        } finally {
            if (looper != null) {
                // Quitting ends the handler thread; if the wait was interrupted before any
                // callback, mResult is still null when returned.
                looper.quit();
            }
        }
        return mResult;
    }

    private void postTelephonyListenRequest(Looper looper) {
        Handler callHandler = new Handler(looper); //post runnable to same looper thread
        callHandler.post(new Runnable() {
            @Override
            public void run() {
                CallStateListener listener =
                        new CallStateListener(mContext, TelephonyTimeoutCommand.this);
                mTelephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        });
    }

    private final class CallHandler extends AsyncTask<Void, Void, Void> {
        private final Looper mLooper;

        public CallHandler(Looper looper) {
            mLooper = looper;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                CallStateListener listener = new CallStateListener(mContext, TelephonyTimeoutCommand.this);
                mTelephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (RuntimeException re) {
                // If listen throws on the AsyncTask thread, the same request is retried by posting
                // it to the looper thread.
                postTelephonyListenRequest(mLooper);
            }
            return null;
        }
    }
}
