/*
 * Runs a subclass's work off the calling thread and delivers its boolean result back on the main
 * looper. start calls onPreExecute on the caller, hands execute to a shared cached pool of daemon
 * threads, and posts onPostExecute through a Handler bound to the context's main looper.
 * onPostExecute then tells the optional listener. startSync chains the same three steps on the
 * caller. A refusal in onPreExecute and a RuntimeException in execute both end as
 * onPostExecute(false), so a started command reports a result either way.
 */
package com.velnenor.androidapp.common.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.androidapp.common.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A command that does its work on a background thread and reports the result on the main thread.
 *
 * {@link #start()} calls {@link #onPreExecute()} on the calling thread, {@link #execute()} on a
 * background thread and {@link #onPostExecute(boolean)} on the main thread. Commands started this
 * way run in parallel, each on its own pooled thread. {@link #startSync()} does all three steps on
 * the calling thread.
 */
public abstract class AsyncCommand {

    /**
     * Threads shared by all asynchronous commands; idle threads end after a minute.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(
            new ThreadFactory() {
                // Shared by all threads this factory makes, so the first pool thread is named
                // AsyncCommand-1 and the next AsyncCommand-2, and numbers are not reused.
                private final AtomicInteger mCount = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread =
                            new Thread(runnable, "AsyncCommand-" + mCount.incrementAndGet());
                    // Daemon threads do not keep the process's VM from exiting while a command is
                    // still running.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * Listener told when an {@link AsyncCommand} has finished.
     */
    public interface CommandListener {

        /**
         * Called from {@link AsyncCommand#onPostExecute(boolean)}; on the main thread for a
         * command started with {@link AsyncCommand#start()}.
         *
         * @param command the command that finished
         * @param result  the result of {@link AsyncCommand#execute()}, false if it did not run
         */
        void onCommandFinished(AsyncCommand command, boolean result);
    }

    private final Context mContext;

    private final CommandListener mListener;

    private final Handler mMainHandler;

    /**
     * Creates a command.
     *
     * @param context  the context the command works with
     * @param listener told when the command has finished, or null
     */
    public AsyncCommand(Context context, CommandListener listener) {
        mContext = context;
        mListener = listener;
        // Without a context the process's main looper is used, so onPostExecute still lands on the
        // main thread.
        Looper mainLooper = (context != null) ? context.getMainLooper() : Looper.getMainLooper();
        mMainHandler = new Handler(mainLooper);
    }

    /**
     * @return the context given to the constructor
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * Starts the command: {@link #execute()} runs on a background thread and
     * {@link #onPostExecute(boolean)} follows on the main thread. If {@link #onPreExecute()}
     * returns false, execute is skipped and onPostExecute gets false.
     */
    public void start() {
        if (!onPreExecute()) {
            // Posted rather than called, so even a skipped command reports on the main thread and
            // only after start has returned.
            postResult(false);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; only the boolean crosses to the main thread, through
                // the handler.
                postResult(executeSafely());
            }
        });
    }

    /**
     * Runs the command to its end on the calling thread, {@link #onPostExecute(boolean)}
     * included.
     */
    public void startSync() {
        // The && short-circuits, so when onPreExecute returns false execute is never called and
        // result is false.
        boolean result = onPreExecute() && executeSafely();
        onPostExecute(result);
    }

    /**
     * Called on the starting thread before the command runs.
     *
     * @return true to run the command, false to skip it
     */
    protected boolean onPreExecute() {
        return true;
    }

    /**
     * Does the work of the command, on a background thread unless started with
     * {@link #startSync()}.
     *
     * @return true if the command succeeded
     */
    protected abstract boolean execute();

    /**
     * Called after the command has run, on the main thread unless started with
     * {@link #startSync()}. Tells the listener; subclasses that override it call super.
     *
     * @param result the result of {@link #execute()}, false if it did not run or threw
     */
    protected void onPostExecute(boolean result) {
        if (mListener != null) {
            mListener.onCommandFinished(this, result);
        }
    }

    private boolean executeSafely() {
        Thread thread = Thread.currentThread();
        // Read before execute so the finally block can restore it.
        String name = thread.getName();
        try {
            return execute();
        } catch (RuntimeException e) {
            // The command still finishes, so whoever waits for onPostExecute is not left waiting.
            Log.get().e(e);
            return false;
        } finally {
            // Commands may rename the thread they run on; a pooled thread gets its name back.
            thread.setName(name);
        }
    }

    private void postResult(final boolean result) {
        // The handler queues the runnable on the main looper, and onPostExecute runs when that
        // looper reaches it.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }
}
