package com.velnenor.androidapp.audiorecorder.shared.handler;

import android.os.AsyncTask;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link Updater} main class, which takes care of calling the OnTickListener implementation
 * at a specify delay interval using {@link AsyncTask} strategy.
 */
public class AsyncTaskUpdaterStrategy implements UpdaterStrategy {

    private final long mDelay;

    private Updater.OnTickListener mListener;

    private final AtomicBoolean mTickEnabled = new AtomicBoolean(false);

    private volatile UpdaterTask mTask;

    public AsyncTaskUpdaterStrategy(Updater.OnTickListener listener, long delay) {
        mDelay = delay;
        mListener = listener;
    }

    @Override
    public void start() {
        // The check and the set are separate steps, so two concurrent start calls could both
        // launch a task.
        if (mTickEnabled.get() != true) {
            mTickEnabled.set(true);
            // The thread pool executor keeps this long-running loop from blocking the serial
            // AsyncTask executor.
            UpdaterTask task = new UpdaterTask();
            mTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void stop() {
        if (mTickEnabled.get() == true) {
            mTickEnabled.set(false);
        }
    }

    @Override
    public void destroy() {
        mListener = null;
        mTickEnabled.set(false);
    }

    private final class UpdaterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setName(AsyncTaskUpdaterStrategy.this.getClass().getSimpleName());
            // The loop ends when the flag is cleared or a newer task replaces this one, so stop
            // and destroy finish after at most one more sleep and tick.
            while (mTickEnabled.get() == true && mTask == this) {
                try {
                    Thread.sleep(mDelay);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; the tick still fires and the flag alone
                    // decides when it stops.
                    e.printStackTrace();
                }
                if (mListener != null) {
                    mListener.onTick();
                }
                // Posts onProgressUpdate to the UI thread so onUiTick runs there after each
                // background tick.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (mListener != null) {
                mListener.onUiTick();
            }
        }
    }

}
