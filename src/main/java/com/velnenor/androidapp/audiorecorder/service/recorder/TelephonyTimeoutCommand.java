/*
 * Blocks the calling thread until the first call-state callback arrives, then returns true only
 * when that state is idle and false for ringing or off-hook. Each run starts its own handler
 * thread. The listener is registered on that thread, or on API 19 and 20 from an AsyncTask first.
 * A permit released by any callback wakes the waiting caller, which then stops the looper.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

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

public class TelephonyTimeoutCommand extends TimeoutCommand<Boolean> implements
        CallStateListener.TelephonyListener {

    private final Context mContext;

    private final TelephonyManager mTelephony;

    private final Semaphore mResultSemaphore = new Semaphore(1);

    /**
     * Set by a callback before it releases the permit and read by the waiting thread after
     * acquire; it stays null if acquire is interrupted before any callback fires.
     */
    private Boolean mResult;

    public TelephonyTimeoutCommand(Context context, TelephonyManager telephony, long timeout, TimeoutCommand.OnResultListener resultListener) {
        super(timeout, resultListener);
        // Drains the single initial permit so the first acquire waits for a callback instead of
        // returning at once.
        mResultSemaphore.drainPermits();
        mTelephony = telephony;
        mContext = context;
    }

    @Override
    public void onIdle() {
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
        HandlerThread handlerThread = new HandlerThread("Telephony Thread");
        handlerThread.start();
        final Looper looper = handlerThread.getLooper();

        // SDK levels 19 and 20 try registration on an AsyncTask background thread first; every
        // other level posts it straight to the handler thread.
        boolean isKitKat = Build.VERSION.SDK_INT == 20 || Build.VERSION.SDK_INT == 19;
        if (!isKitKat) {
            postTelephonyListenRequest(looper);
        } else {
            final CallHandler callHandler = new CallHandler(looper);
            callHandler.execute();
        }
        try {
            mResultSemaphore.acquire();
        } catch (InterruptedException e) {
        } finally {
            // Quitting in finally ends the handler thread whether the wait completed or was
            // interrupted.
            if (looper != null) {
                looper.quit();
            }
        }
        return mResult;
    }

    private void postTelephonyListenRequest(final Looper looper) {
        Handler telephonyHandler = new Handler(looper);
        telephonyHandler.post(new Runnable() {
            @Override
            public void run() {
                final CallStateListener phoneStateListener = new CallStateListener(mContext, TelephonyTimeoutCommand.this);
                mTelephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        });
    }

    /**
     * Attempts registration on the AsyncTask worker thread; if listen throws a RuntimeException,
     * it falls back to posting the same registration on the handler thread's looper.
     */
    private final class CallHandler extends AsyncTask<Void, Void, Void> {
        private final Looper mLooper;

        public CallHandler(Looper looper) {
            mLooper = looper;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                final CallStateListener phoneStateListener = new CallStateListener(mContext, TelephonyTimeoutCommand.this);
                mTelephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (RuntimeException re) {
                postTelephonyListenRequest(mLooper);
            }
            return null;
        }
    }
}
