/*
 * Each command carries one flag, whether to run in the background, written to and read from the
 * Parcel as an int so the choice survives the trip through PermissionActivity. start() either
 * calls doInBackground directly or hands it to a single daemon thread that is created on first use
 * and shared by every command in the process. Because that executor is static and nothing here
 * shuts it down, background commands from different callers wait behind each other. Subclasses
 * only supply doInBackground and their own parcel fields.
 */
package com.velnenor.androidapp.audiorecorder.shared.permission;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Work that needs the application's runtime permissions, started once they are granted.
 * <p>
 * Commands are Parcelable so that PermissionActivity can carry them in its Intent while the user
 * is asked. A subclass writes its own fields after calling {@code super.writeToParcel} and reads
 * them after calling {@code super(Parcel)}, and declares its own {@code CREATOR}.
 */
public abstract class PermissionCommand implements Parcelable {

    private static final String THREAD_NAME = "PermissionCommand";

    /**
     * One thread for all commands, so commands run one at a time in the order they are started.
     */
    private static ExecutorService sExecutor;

    /**
     * Final, so a command keeps the thread choice it was built or unparcelled with.
     */
    private final boolean mRunInBackground;

    /**
     * Construct the command.
     *
     * @param runInBackground {@code true} to run {@link #doInBackground()} on the background
     *                        thread, {@code false} to run it on the thread that calls
     *                        {@link #start()}.
     */
    protected PermissionCommand(boolean runInBackground) {
        mRunInBackground = runInBackground;
    }

    /**
     * Construct the command from a {@link Parcel} written by {@link #writeToParcel}.
     *
     * @param in The Parcel to read from.
     */
    protected PermissionCommand(Parcel in) {
        // Any nonzero int reads as true, matching the 1 or 0 that writeToParcel writes.
        mRunInBackground = in.readInt() != 0;
    }

    /**
     * The work of the command. It may run on a background thread, see the constructor.
     */
    public abstract void doInBackground();

    /**
     * Runs the command. Call only once the permissions are granted.
     */
    public void start() {
        if (mRunInBackground) {
            // start() returns at once; the work is queued behind any earlier background commands.
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    doInBackground();
                }
            });
        } else {
            // Runs on the caller's thread and returns only once the work is done.
            doInBackground();
        }
    }

    /**
     * Synchronized so that two threads starting commands at the same time create only one
     * executor.
     */
    private static synchronized ExecutorService getExecutor() {
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // Every command thread has this same name.
                    Thread thread = new Thread(runnable, THREAD_NAME);
                    // The thread must not keep the process alive on its own.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sExecutor;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Stored as 1 or 0.
        out.writeInt(mRunInBackground ? 1 : 0);
    }
}
