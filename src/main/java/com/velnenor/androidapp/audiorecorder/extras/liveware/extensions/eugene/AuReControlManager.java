/*
 * Drives the watch-side controls from the recorder's state. On start, a loader runs on its own
 * HandlerThread; it snapshots recorder, player and last-operation data and reloads whenever any of
 * the three model URIs change. Each result goes through mQueue to the ControlAdapter, which picks
 * the control screen to show. Start and stop also queue commands that insert and remove an
 * EXTENSION_RUNNING operation, and stop halts a recording whose microphone provider is EUGENE. The
 * loader and its thread are torn down on stop or removal and rebuilt on the next start.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Messenger;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.model.OperationModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.common.command.CommandQueue;
import com.velnenor.venturus.companion.control.ControlManager;

public class AuReControlManager extends ControlManager {

    /**
     * Same key string as ControlAdapter.CURRENT_AUDIO_EXTRA.
     */
    public static final String CURRENT_AUDIO_EXTRA = "CurrentEntry";

    /**
     * Built in the field initializer with this manager, so the adapter's control switches call
     * startControl on this object.
     */
    private final ControlAdapter mAdapter = new ControlAdapter(this);

    private final CommandQueue mQueue;

    /**
     * Stays non-null after destroyLoader, so mIsLoaderStopped, not a null check, decides whether
     * it must be rebuilt.
     */
    private MyLoader mLoader;

    private boolean mIsLoaderStopped;

    public AuReControlManager(Context context, String hostAppPackageName, Messenger messenger) {
        super(context, hostAppPackageName, messenger);

        // The queue is created once, but init is called on every start and shutdown on every stop.
        mQueue = new CommandQueue(context, false, null);

        mIsLoaderStopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new loader thread is made after onStop, onRemoved or the first start, since each
        // sets mIsLoaderStopped.
        if (mIsLoaderStopped) {
            HandlerThread loaderThread = new HandlerThread("EugeneLoader");
            loaderThread.start();

            Looper looper = loaderThread.getLooper();
            mLoader = new MyLoader(looper);
            mLoader.initLoader();

            mIsLoaderStopped = false;
        }

        // initLoader runs again here even for a loader just built above, so every start reloads
        // data and re-registers its observers.
        mQueue.init();
        mLoader.initLoader();

        createExtensionOperation();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only a recording whose microphone provider is EUGENE is stopped; recordings from other
        // providers keep running.
        if (AuReApp.getModel().getRecorderModel().getRecorderInfo()
                .getMicrophoneProvider() == MicrophoneProvider.EUGENE) {
            AuReApp.getAudioRecorderAPI().stop();
        }

        // The removal command is queued before mQueue.shutdown below.
        removeExtensionOperation();

        if (mLoader != null) {
            // destroyLoader quits the looper, so mIsLoaderStopped is set and the next onStart
            // makes a new loader.
            mLoader.destroyLoader();
            mIsLoaderStopped = true;
        }

        if (mQueue != null) {
            mQueue.shutdown();
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();

        // Unlike onStop, removal leaves the recording and mQueue untouched and only tears down the
        // loader.
        if (mLoader != null) {
            mLoader.destroyLoader();
        }

        mIsLoaderStopped = true;
    }

    @Override
    public Intent getIntialControl() {
        return new Intent(getContext(), MainControl.class);
    }

    @Override
    public int getDisplayLongest() {
        // Display sizes come from dimension resources, in pixels.
        return getContext().getResources().getDimensionPixelSize(R.dimen.swr30_display_size_longest);
    }

    @Override
    public int getDisplayShortest() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.swr30_display_size_shortest);
    }

    private void createExtensionOperation() {
        CommandQueue.Command command = new CommandQueue.Command() {
            @Override
            public boolean run() {
                OperationModel operationModel = AuReApp.getModel().getOperationModel();

                Entry currentEntry = new Entry();

                // Marks the extension as running: type EXTENSION_RUNNING, status RUNNING, request
                // id 0, PUBLIC provider, and the URI of a fresh Entry, which is set to PUBLIC
                // before its URI is read.
                Operation op = new Operation();
                currentEntry.setProviderType(ProviderType.PUBLIC);
                op.setOperationType(OperationType.EXTENSION_RUNNING);
                op.setRequestId(0);
                op.setOperationStatus(OperationStatus.RUNNING);
                op.setProviderType(ProviderType.PUBLIC);
                op.setUri(currentEntry.getUri());
                operationModel.insert(op);

                return true;
            }

            @Override
            public void onFinish(boolean success) {
            }
        };

        mQueue.add(command);
    }

    private void removeExtensionOperation() {
        CommandQueue.Command command = new CommandQueue.Command() {
            @Override
            public boolean run() {
                OperationModel operationModel = AuReApp.getModel().getOperationModel();
                ProviderType providerType =
                        ProviderType.PUBLIC;

                // Removes by type and provider, the same fields set by createExtensionOperation.
                operationModel.removeOperation(OperationType.EXTENSION_RUNNING, providerType);
                return true;
            }

            @Override
            public void onFinish(boolean success) {
            }
        };

        mQueue.add(command);
    }

    private class MyLoader extends Loader<RecorderDetails> {
        public MyLoader(Looper looper) {
            super(looper, getContext());
        }

        @Override
        public RecorderDetails loadInBackground() {

            // recorderInfo is dereferenced for its entry, so getRecorderInfo must not return null.
            RecorderDetails d = new RecorderDetails();
            d.recorderInfo = AuReApp.getModel().getRecorderModel().getRecorderInfo();
            d.playerInfo = AuReApp.getModel().getPlayerModel().getPlayerInfo();
            d.entry = d.recorderInfo.getEntry();
            d.operation = AuReApp.getModel().getOperationModel().getLast();
            return d;
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            // One observer watches three URIs, so a change to recorder, operation or player data
            // triggers Loader.onChange and a full reload.
            getContext().getContentResolver().registerContentObserver(
                    AuReApp.getModel().getRecorderModel().getUri(), false, observer);
            getContext().getContentResolver().registerContentObserver(
                    AuReApp.getModel().getOperationModel().getUri(), false, observer);
            getContext().getContentResolver().registerContentObserver(
                    AuReApp.getModel().getPlayerModel().getUri(), false, observer);
        }

        @Override
        public void onLoadFinish(final RecorderDetails data) {

            // The adapter update runs as a command on mQueue, the same queue that carries the
            // operation insert and remove commands.
            CommandQueue.Command command = new CommandQueue.Command() {
                @Override
                public boolean run() {
                    mAdapter.update(getContext(), data);
                    return false;
                }

                @Override
                public void onFinish(boolean success) {
                }
            };

            mQueue.add(command);
        }
    }
}
