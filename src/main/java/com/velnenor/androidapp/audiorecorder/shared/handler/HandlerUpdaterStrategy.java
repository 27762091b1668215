/*
 * Drives periodic callbacks from a dedicated HandlerThread. Each TICK message reschedules the next
 * one after the delay, posts a coalesced UI_TICK to the main looper and then calls onTick; UI_TICK
 * then calls onUiTick on the main thread. Both message kinds arrive in handleMessage, which holds
 * mStateLock and drops anything received after ticking is disabled. stop quits the thread and
 * discards its handler, so the next start builds a new thread.
 */
package com.velnenor.androidapp.audiorecorder.shared.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link Updater} main class, which takes care of calling the OnTickListener implementation
 * at a specify delay interval using {@link Handler} strategy.
 */
public class HandlerUpdaterStrategy implements UpdaterStrategy, Handler.Callback {
    private static final String TAG = "Tick";

    private final long mDelay;

    private Updater.OnTickListener mListener;
    private final Object mStateLock;

    private final AtomicBoolean mTickEnabled = new AtomicBoolean(false);
    private Looper mLooper;
    private TickHandler mTickHandler;
    private UiHandler mUiHandler;

    public HandlerUpdaterStrategy(Updater.OnTickListener delayableCallback, long delay) {
        mDelay = delay;
        // The UI handler is bound to the main looper once here and survives stop, unlike the tick
        // handler, which is recreated on each start.
        mUiHandler = new UiHandler(this);
        mStateLock = new Object();
        mListener = delayableCallback;
    }

    @Override
    public void start() {
        synchronized (mStateLock) {
            if (mTickEnabled.get() != true) {
                createHandler();
            }
            // When ticking is already running, no new thread is made, but the pending tick is
            // replaced, so the next tick moves to one full delay after this call.
            mTickHandler.start();
        }
    }

    @Override
    public void stop() {
        synchronized (mStateLock) {
            if (mTickEnabled.get() == true) {
                mTickEnabled.set(false);
                mTickHandler.stop();
                destroyHandler();
            }
        }
    }

    @Override
    public void destroy() {
        destroyHandler();
        mListener = null;
    }

    private void createHandler() {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mLooper = handlerThread.getLooper();
        mTickHandler = new TickHandler(mLooper, this, mDelay);
        mTickEnabled.set(true);
    }

    private void destroyHandler() {
        if (mTickEnabled.get() == true) {
            mTickEnabled.set(false);
        }
        if (mLooper != null) {
            // Quitting the looper drops pending messages and ends the HandlerThread; the null
            // fields mean start must create a new one.
            mLooper.quit();
        }
        mTickHandler = null;
        mLooper = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (mStateLock) {
            if (mTickEnabled.get() == true) {
                switch (msg.what) {
                    case TickHandler.TICK:
                        if (mUiHandler != null) {
                            mUiHandler.sendUiUpdate();
                        }
                        // Rescheduling before onTick starts the next delay right away. With a 100
                        // ms delay and a 30 ms onTick, ticks still arrive about every 100 ms, not
                        // every 130 ms.
                        mTickHandler.sendTick();
                        if (mListener != null) {
                            mListener.onTick();
                        }
                        break;
                    case UiHandler.UI_TICK:
                        if (mListener != null) {
                            mListener.onUiTick();
                        }
                        break;
                }
            }
            return true;
        }
    }

    // Handle ticks in a singular, delayed message queue.
    private static class TickHandler extends Handler {
        public static final int TICK = 1;
        private final long mDelay;

        public TickHandler(Looper looper, Handler.Callback callback, long delay) {
            super(looper, callback);
            mDelay = delay;
        }

        public final void start() {
            sendTick();
        }

        public final void stop() {
            removeMessages(TICK);
        }

        public final void sendTick() {
            // Removing first keeps at most one TICK pending, so repeated start calls never
            // multiply the tick rate.
            this.removeMessages(TICK);
            this.sendMessageDelayed(obtainMessage(TICK), mDelay);
        }
    }

    // Handle UI updates in the main looper
    private static class UiHandler extends Handler {
        public static final int UI_TICK = 2;

        public UiHandler(Handler.Callback callback) {
            super(Looper.getMainLooper(), callback);
        }

        public final void sendUiUpdate() {
            // A slow main thread gets one UI_TICK for several TICKs instead of a backlog.
            this.removeMessages(UI_TICK);
            this.sendMessage(obtainMessage(UI_TICK));
        }
    }
}
