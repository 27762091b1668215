package com.velnenor.androidapp.audiorecorder.service.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The public API for controlling the media player.
 */
public class MediaPlayerAPI implements ServiceConnection
{
    /**
     * Marker for a finish position that means play to the end of the file.
     */
    public static final int FINISH_ON_EOF = -1;

    private final Context mContext;

    private final MediaPlayerReceiver mReceiver;

    private MediaPlayerService.MediaPlayerBinder mBinder;

    /**
     * Set only while bound to the service. Pause, seek and the position and duration getters do
     * nothing, or return 0, until it is set.
     */
    private final AtomicBoolean mEnabled;

    /**
     * Whether the service-created receiver is currently registered. This keeps registerReceiver
     * from being called twice.
     */
    private final AtomicBoolean mRegistered;

    /**
     * @param context The context with which the API will be used, cannot be null.
     */
    public MediaPlayerAPI(Context context) {
        mContext = context.getApplicationContext();
        mReceiver = new MediaPlayerReceiver();
        mEnabled = new AtomicBoolean(false);
        mRegistered = new AtomicBoolean(false);
    }

    /**
     * Play entry.
     * @param entry The entry you want to play.
     */
    public void play(Entry entry) {
        registerIfNeeded();
        new PlayCommand(entry, PlayerType.MAIN).start(mContext);
    }

    /**
     * The receiver has to be registered before a command is sent, so that the created broadcast
     * from the service triggers binding. The check and the set are separate steps, so two threads
     * calling at once could both register.
     */
    private void registerIfNeeded() {
        if (!mRegistered.get()) {
            // From Android 13 (TIRAMISU) the receiver of the app's own broadcasts is not exported.
            IntentFilter filter = MediaPlayerService.SERVICE_CREATED_INTENT_FILTER;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
            mRegistered.set(true);
        }
    }

    /**
     * Plays the given range in the CROP player, whereas playMain uses the MAIN player.
     */
    public void play(Entry entry, int startPosition, int finishPosition) {
        registerIfNeeded();
        new PlayCommand(entry, startPosition, finishPosition, PlayerType.CROP).start(mContext);
    }

    /**
     * Plays entry from start to end position.
     * @param entry The entry you want to play.
     * @param start The start position.
     * @param finish The finish position.
     */
    public void playMain(Entry entry, int start, int finish) {
        registerIfNeeded();
        new PlayCommand(entry, start, finish, PlayerType.MAIN).start(mContext);
    }

    /**
     * Pause player.
     */
    public void pause() {
        if (isEnabled()) {
            registerIfNeeded();
            new PauseCommand().start(mContext);
        }
    }

    public boolean isEnabled() {
        return mEnabled.get();
    }

    /**
     * Stop player.
     */
    public void stop() {
        registerIfNeeded();
        new StopCommand().start(mContext);
    }

    /**
     * Seek to provided position.
     * @param position The new position.
     */
    public void seek(int position) {
        if (isEnabled()) {
            registerIfNeeded();
            new SeekCommand(position).start(mContext);
        }
    }

    /**
     * @return The current position or 0 if the player is not bound yet.
     */
    public int getCurrentPosition() {
        if (mEnabled.get()) {
            MediaPlayerService.MediaPlayerBinder binder = mBinder;
            if (binder != null) {
                return binder.getCurrentPosition();
            }
        }
        return 0;
    }

    /**
     * @return The duration of the track or 0 if the player is not bound yet.
     */
    public int getDuration() {
        if (mEnabled.get()) {
            MediaPlayerService.MediaPlayerBinder binder = mBinder;
            if (binder != null) {
                return binder.getDuration();
            }
        }
        return 0;
    }

    private class MediaPlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(),
                    MediaPlayerService.SERVICE_CREATED_INTENT.getAction())) {
                bindService();
            }
        }
    }

    /**
     * Binding waits for the service's created broadcast. BIND_WAIVE_PRIORITY keeps the binding
     * from raising the service's priority.
     */
    private void bindService() {
        if (!mEnabled.get()) {
            Intent intent = new Intent(mContext, MediaPlayerService.class);
            mContext.bindService(intent, this, Context.BIND_WAIVE_PRIORITY);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        mBinder = (MediaPlayerService.MediaPlayerBinder)iBinder;
        mEnabled.set(true);
    }

    /**
     * Dropping the receiver here means the next command registers it again and rebinds once the
     * service is recreated.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mBinder = null;
        mEnabled.set(false);
        mContext.unregisterReceiver(mReceiver);
        mRegistered.set(false);
    }
}
