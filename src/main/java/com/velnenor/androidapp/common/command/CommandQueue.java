/*
 * Runs commands serially on one lazily created worker thread and hands each result to the
 * command's onFinish on the main looper. Callers put commands and SHUTDOWN marks into a shared
 * pending list under mLock, and startWorkerIfNeeded either starts a Worker or wakes the waiting
 * one. The worker loop takes one item at a time through takeNext. It runs a command through
 * runCommand or calls the listener at a mark, and it exits after KEEP_ALIVE_MS with nothing to do.
 * The pending list, pause flag, error flag and worker reference are only touched while holding
 * mLock, and onFinish calls are posted after the lock is released.
 */
package com.velnenor.androidapp.common.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.androidapp.common.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queue that runs {@link Command}s one at a time, in the order they were added, on a background
 * worker thread of its own.
 *
 * {@link Command#run()} is called on the worker thread and its result is handed to
 * {@link Command#onFinish(boolean)} on the main thread, so a command does its slow work in run and
 * touches the user interface in onFinish.
 *
 * A new queue accepts commands at once. The worker thread is started when there is work and ends
 * by itself after a few idle seconds, so a queue made for a single command leaves no thread
 * behind. {@link #shutdown()} lets the commands already queued run, then tells the
 * {@link CommandQueueListener} that the queue is empty; after it the queue takes no commands until
 * {@link #init()} is called again.
 */
public class CommandQueue {

    /**
     * How long an idle worker thread waits for new commands before it ends.
     */
    private static final long KEEP_ALIVE_MS = 5000;

    /**
     * Numbers the worker threads of all queues, for thread dumps.
     */
    private static final AtomicInteger sThreadCount = new AtomicInteger();

    /**
     * Marks the place of a {@link #shutdown()} call in the queue.
     */
    private static final Object SHUTDOWN = new Object();

    /**
     * A unit of work for the queue.
     */
    public interface Command {

        /**
         * Does the work; called on the queue's worker thread.
         *
         * @return the result that is passed to {@link #onFinish(boolean)}
         */
        boolean run();

        /**
         * Called on the main thread once the command is done.
         *
         * @param result what {@link #run()} returned; false if run threw an exception or the
         *               command never ran because the queue was shut down or aborted
         */
        void onFinish(boolean result);
    }

    /**
     * Listener for the end of a queue.
     */
    public interface CommandQueueListener {

        /**
         * Called on the worker thread after {@link #shutdown()}, once every command added before
         * it has run.
         *
         * @param error true if a command threw an exception, or failed and aborted the commands
         *              behind it, since the queue was started
         */
        void onEmptyQueue(boolean error);
    }

    /**
     * The one monitor guarding mPending, mWorker, mAccepting, mPaused and mError; the worker also
     * waits on it for new items.
     */
    private final Object mLock = new Object();

    /**
     * Commands waiting to run, and the {@link #SHUTDOWN} marks between them.
     */
    private final LinkedList<Object> mPending = new LinkedList<>();

    private final boolean mAbortOnFailure;

    private final CommandQueueListener mListener;

    private final Handler mMainHandler;

    /**
     * The worker thread, or null when none runs.
     */
    private Thread mWorker;

    /**
     * False between {@link #shutdown()} and the next {@link #init()}.
     */
    private boolean mAccepting;

    /**
     * While true, takeNext keeps waiting even with items pending, and startWorkerIfNeeded neither
     * starts nor wakes a worker.
     */
    private boolean mPaused;

    /**
     * Set by the worker thread when a command fails the queue; reported and cleared at the next
     * {@link #SHUTDOWN} mark.
     */
    private boolean mError;

    /**
     * Creates a queue that accepts commands at once.
     *
     * @param context        a context, whose main looper receives the onFinish calls
     * @param abortOnFailure if true, a command whose run returns false or throws drops the
     *                       commands queued behind it (they get onFinish(false)); if false, every
     *                       command runs whatever the results before it
     * @param listener       told when the queue is empty after {@link #shutdown()}, or null
     */
    public CommandQueue(Context context, boolean abortOnFailure, CommandQueueListener listener) {
        // Falls back to the process's main looper when no context is given.
        Looper mainLooper = (context != null) ? context.getMainLooper() : Looper.getMainLooper();
        mMainHandler = new Handler(mainLooper);
        mAbortOnFailure = abortOnFailure;
        mListener = listener;
        mAccepting = true;
    }

    /**
     * Makes the queue accept commands again after {@link #shutdown()}. A queue that was not shut
     * down is left as it is.
     */
    public void init() {
        synchronized (mLock) {
            mAccepting = true;
            // Picks up items still pending when no worker is running, for example commands queued
            // before a shutdown whose worker has ended.
            startWorkerIfNeeded();
        }
    }

    /**
     * Adds a command at the end of the queue.
     *
     * A command added after {@link #shutdown()} and before the next {@link #init()} is not run;
     * it gets onFinish(false).
     *
     * @param command the command
     */
    public void add(Command command) {
        synchronized (mLock) {
            if (mAccepting) {
                mPending.add(command);
                startWorkerIfNeeded();
                return;
            }
        }
        // Done after the lock is released, so logging and posting never hold up the worker.
        Log.get().d("Queue is shut down, dropping " + command);
        // A dropped command still gets its onFinish on the main thread, just like a command that
        // ran and failed.
        postFinish(command, false);
    }

    /**
     * Holds the queue: the command running now finishes, the next ones wait for
     * {@link #resume()}. Commands can still be added.
     */
    public void pause() {
        synchronized (mLock) {
            mPaused = true;
        }
    }

    /**
     * Lets a paused queue go on with the commands that are waiting.
     */
    public void resume() {
        synchronized (mLock) {
            mPaused = false;
            startWorkerIfNeeded();
            // Wakes a worker already blocked in takeNext, which then sees mPaused false and takes
            // the next item.
            mLock.notifyAll();
        }
    }

    /**
     * Stops taking commands. Those already queued still run, then the listener's
     * {@link CommandQueueListener#onEmptyQueue(boolean)} is called. Calling it again before
     * {@link #init()} does nothing.
     */
    public void shutdown() {
        synchronized (mLock) {
            if (!mAccepting) {
                return;
            }
            mAccepting = false;
            // The mark goes behind the commands already queued, so they run before the listener is
            // called; commands added after a later init go behind the mark.
            mPending.add(SHUTDOWN);
            startWorkerIfNeeded();
        }
    }

    /**
     * Must hold mLock.
     */
    private void startWorkerIfNeeded() {
        // With nothing to run, no worker is needed yet; the add or resume that brings work starts
        // or wakes one.
        if (mPending.isEmpty() || mPaused) {
            return;
        }
        if (mWorker == null) {
            // Created only while holding mLock and only when mWorker is null, so just one worker
            // takes items at a time.
            mWorker = new Worker();
            mWorker.start();
        } else {
            mLock.notifyAll();
        }
    }

    /**
     * Takes the next item, waiting while the queue is empty or paused.
     *
     * @return the next command or {@link #SHUTDOWN} mark, or null when the worker has been idle
     * too long and must end
     */
    private Object takeNext() throws InterruptedException {
        synchronized (mLock) {
            // The deadline is fixed once per call, so wake-ups that find nothing to run do not
            // extend the idle time. For example, woken after 3000 ms with the queue still paused,
            // the worker waits only the remaining 2000 ms.
            long deadline = System.currentTimeMillis() + KEEP_ALIVE_MS;
            while (mPending.isEmpty() || mPaused) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    // Cleared under the lock, so the next add starts a new worker.
                    mWorker = null;
                    return null;
                }
                // wait releases mLock, letting add, resume and shutdown proceed, and returns on
                // notifyAll or timeout.
                mLock.wait(wait);
            }
            return mPending.removeFirst();
        }
    }

    private void runCommand(Command command) {
        boolean result;
        boolean threw = false;
        try {
            // Called without mLock, so a command can add to the queue or pause it while it runs.
            result = command.run();
        } catch (RuntimeException e) {
            // A failing command must not end the worker, or the commands behind it would never
            // run.
            Log.get().e(e);
            result = false;
            threw = true;
        }

        List<Command> aborted = null;
        synchronized (mLock) {
            if (threw) {
                // A throw marks the error even when abortOnFailure is false; a plain false result
                // does not.
                mError = true;
            }
            if (mAbortOnFailure && !result) {
                mError = true;
                // Example: A returns false while pending holds B, SHUTDOWN, C. B is removed and
                // gets onFinish(false), while the mark and C stay, so the listener is still called
                // and C, added after a later init, still runs.
                aborted = removeUntilShutdown();
            }
        }

        // Posted in order after the lock is released, so the failed command's onFinish reaches the
        // main thread before those of the commands it aborted.
        postFinish(command, result);
        if (aborted != null) {
            for (Command abortedCommand : aborted) {
                postFinish(abortedCommand, false);
            }
        }
    }

    /**
     * Removes the commands queued before the next {@link #SHUTDOWN} mark. Must hold mLock.
     */
    private List<Command> removeUntilShutdown() {
        List<Command> removed = new ArrayList<>();
        Iterator<Object> iterator = mPending.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item == SHUTDOWN) {
                break;
            }
            // Every item other than the mark is a Command, since add only inserts Commands.
            removed.add((Command) item);
            iterator.remove();
        }
        return removed;
    }

    private void onShutdownReached() {
        boolean error;
        synchronized (mLock) {
            // Read and cleared together under the lock, so each report covers only the commands
            // between the previous mark and this one.
            error = mError;
            mError = false;
        }
        if (mListener != null) {
            // A listener that throws is only logged, so the worker goes on with the items behind
            // the mark.
            try {
                mListener.onEmptyQueue(error);
            } catch (RuntimeException e) {
                Log.get().e(e);
            }
        }
    }

    private void postFinish(final Command command, final boolean result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                command.onFinish(result);
            }
        });
    }

    /**
     * Runs the queued items in order until it has been idle for {@link #KEEP_ALIVE_MS}.
     */
    private final class Worker extends Thread {

        Worker() {
            super("CommandQueue-" + sThreadCount.incrementAndGet());
        }

        @Override
        public void run() {
            // Kept so each turn of the loop can restore the CommandQueue-N name.
            String name = getName();
            try {
                while (true) {
                    Object item = takeNext();
                    if (item == null) {
                        // takeNext has already cleared mWorker under the lock, so an add that
                        // comes now starts a fresh worker.
                        return;
                    }
                    if (item == SHUTDOWN) {
                        onShutdownReached();
                    } else {
                        runCommand((Command) item);
                    }
                    // Commands may rename the thread while they run.
                    setName(name);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the worker; items still pending stay in the list for the next
                // worker started by add, resume, init or shutdown.
                Log.get().e(e);
            } finally {
                synchronized (mLock) {
                    // An idle worker has already cleared itself; one that ends any other way is
                    // cleared here, so the next add starts a new worker.
                    if (mWorker == this) {
                        mWorker = null;
                    }
                }
            }
        }
    }
}
