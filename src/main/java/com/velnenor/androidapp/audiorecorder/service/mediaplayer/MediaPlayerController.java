/*
 * Drives one MediaPlayer for MediaPlayerService and mirrors its state into the app's player model
 * and notifications. When the controller is stopped, play acquires a wake lock and a headset
 * receiver; it then asks VolumeControl for audio focus, replaces the player when the entry
 * changes, and starts it only if focus was granted. The player's callbacks set mStatus and publish
 * a PlayerInfo through notifyUpdate; on completion, stop or error they release everything through
 * freeResources, which tells the listener. mPlayerLock guards mPlayer and mVolumeLock guards
 * mVolumeControl, and onCreate must run before play, because without a VolumeControl play frees
 * resources and nothing starts.
 */
package com.velnenor.androidapp.audiorecorder.service.mediaplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.media.MediaPlayer;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerInfo;
import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.media.VolumeControl;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

/**
 * To be used by MediaPlayerService.
 */

public class MediaPlayerController implements MediaPlayer.MediaPlayerListener, VolumeControl.VolumeCallback
{

    private static final String WAKE_LOCK_NAME = "Media_Player_Wake_Lock";

    private final Context mContext;

    private final PlayerStateListener mListener;

    private final Object mPlayerLock;

    private final Object mVolumeLock;

    private final HeadsetStateReceiver mReceiver;

    private PowerManager.WakeLock mWakeLock;

    private MediaPlayer mPlayer;

    /**
     * Start and finish positions handed to MediaPlayer.play; play stores them before any playAudio
     * call uses them.
     */
    private int mStart;

    private int mFinish;

    private Entry mCurrentAudio;

    private PlayerType mPlayerType;

    private VolumeControl mVolumeControl;

    /**
     * STOPPED after onCreate and onDestroy, PLAYING or PAUSED from player callbacks, ERROR on
     * failure, and FINALIZING once resources are freed; play initializes resources only from
     * STOPPED.
     */
    private PlayerStatus mStatus;

    /**
     * Constructor.
     */
    public MediaPlayerController(Context context, PlayerStateListener listener) {
        mContext = context;
        mListener = listener;
        mPlayerLock = new Object();
        mVolumeLock = new Object();
        mReceiver = new HeadsetStateReceiver();
    }

    /**
     * Call when creating.
     */
    public void onCreate() {
        mStatus = PlayerStatus.STOPPED;
        synchronized (mVolumeLock) {
            // A repeated onCreate keeps the existing VolumeControl instead of creating a second
            // one.
            if (mVolumeControl == null) {
                mVolumeControl = new VolumeControl(AudioManager.STREAM_SYSTEM, mContext, this);
                mVolumeControl.onCreate();
            }
        }
    }

    /**
     * Call when destroying.
     */
    public void onDestroy() {
        freeResources();
        // Reset to STOPPED after freeResources left FINALIZING, so the next play calls
        // initResources again.
        mStatus = PlayerStatus.STOPPED;
    }

    /**
     * Releases, in order, the volume control, the player, the wake lock and the headset receiver,
     * then marks the shared model stopped, updates the notifications and tells the listener. Each
     * release step checks for null or registration first, so a second call frees nothing again but
     * still updates the model, the notifications and the listener.
     */
    private synchronized void freeResources() {
        long start = System.currentTimeMillis();
        synchronized (mVolumeLock) {
            if (mVolumeControl != null) {
                mVolumeControl.onDestroy();
                mVolumeControl = null;
            }
        }
        synchronized (mPlayerLock) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        mReceiver.unregisterReceiver();
        clearPlayerModel();
        AuReApp.getNotificationManager()
                .notifyPlayingAudio((Service)mContext, mCurrentAudio);
        AuReApp.getNotificationManager().cancelPlayingNotification();
        mStatus = PlayerStatus.FINALIZING;
        mListener.onPlayerReleased();
    }

    /**
     * Edits the PlayerInfo held by the model in place rather than replacing it, and keeps the last
     * player type.
     */
    private void clearPlayerModel() {
        PlayerInfo info = AuReApp.getModel().getPlayerModel().getPlayerInfo();
        info.setStatus(PlayerStatus.STOPPED);
        if (mPlayerType != null) {
            info.setPlayerType(mPlayerType);
        }
    }

    /**
     * Attempt to play a song.
     */
    public void play(Entry entry, int start, int finish, PlayerType playerType) {
        // The wake lock and headset receiver are acquired only from STOPPED; when the player is
        // paused or playing they are already held.
        if (mStatus == PlayerStatus.STOPPED) {
            initResources();
        }
        boolean audioFocus = false;
        // Without a VolumeControl, resources are freed and audioFocus stays false, so the entry is
        // prepared below but not started.
        synchronized (mVolumeLock) {
            if (mVolumeControl != null) {
                audioFocus = mVolumeControl.requestAudioFocus();
            } else {
                freeResources();
            }
        }
        if (entry == null) {
            stop();
            return;
        }
        // The range and type are stored before setCurrentAudio, so playAudio and notifyUpdate see
        // the new values.
        mStart = start;
        mFinish = finish;
        mPlayerType = playerType;
        setCurrentAudio(entry);
        if (audioFocus) {
            playAudio();
        }
    }

    @Override
    public void playAudio() {
        // Plays from mStart to mFinish on the current player; with no player, stop publishes the
        // status and tears the controller down.
        boolean success = false;
        synchronized (mPlayerLock) {
            success = mPlayer != null;
            if (success) {
                mPlayer.play(mStart, mFinish);
            }
        }
        if (!success) {
            stop();
        }
    }

    @Override
    public void pauseAudio() {
        boolean wasPlaying = false;
        synchronized (mPlayerLock) {
            // isPlaying takes mPlayerLock again, and Java monitors are reentrant, so this nested
            // lock does not block. Pausing when nothing is playing falls through to stop.
            wasPlaying = isPlaying();
            if (wasPlaying) {
                mPlayer.pause();
            }
        }
        if (!wasPlaying) {
            stop();
        }
    }

    /**
     * Stop audio.
     */
    public void stop() {
        // With a player, this only asks it to stop and frees nothing here; without one, it
        // publishes the current status and runs onDestroy.
        boolean stopped = false;
        synchronized (mPlayerLock) {
            stopped = mPlayer != null;
            if (stopped) {
                mPlayer.stop();
            }
        }
        if (!stopped) {
            notifyUpdate();
            onDestroy();
        }
    }

    /**
     * Builds a fresh PlayerInfo from the controller's state and replaces the model's copy only
     * when equals reports a change, so repeated callbacks with the same state cause no update.
     */
    private void notifyUpdate() {
        PlayerInfo info = new PlayerInfo();
        info.setStatus(mStatus);
        PlayerInfo old = AuReApp.getModel().getPlayerModel().getPlayerInfo();
        if (mPlayerType == null) {
            // A missing player type is taken from the stored info and kept in mPlayerType from
            // then on.
            mPlayerType = old.getPlayerType();
        }
        info.setPlayerType(mPlayerType);
        // The entry is published only for active states: PAUSED with an entry includes it, while
        // STOPPED or ERROR leaves it unset.
        if (mCurrentAudio != null
                && mStatus != PlayerStatus.ERROR
                && mStatus != PlayerStatus.STOPPED) {
            info.setEntry(mCurrentAudio);
        }

        if (!old.equals(info)) {
            AuReApp.getModel().getPlayerModel().setPlayerInfo(info);
        }
    }

    @Override
    public boolean isPlaying() {
        synchronized (mPlayerLock) {
            return mPlayer != null ? mPlayer.isPlaying() : false;
        }
    }

    /**
     * Set new volume.
     */
    @Override
    public void setVolume(float newVolumeLevel) {
        boolean changedVolume = false;
        synchronized (mPlayerLock) {
            changedVolume = mPlayer != null;
            if (changedVolume) {
                // A level above zero is passed to the player; zero or less pauses instead, so 0.0
                // pauses and 0.5 is set as given.
                if (newVolumeLevel > 0) {
                    mPlayer.setVolume(newVolumeLevel);
                } else {
                    mPlayer.pause();
                }
            }
        }
        if (!changedVolume) {
            stop();
        }
    }

    @Override
    public void onCompletion() {
        // FINALIZING is published with the entry still attached; freeResources then sets that same
        // model info to STOPPED.
        mStatus = PlayerStatus.FINALIZING;
        notifyUpdate();
        freeResources();
        AuReApp.getNotificationManager().cancelPlayingNotification();
    }

    @Override
    public void onReady() {
        mStatus = PlayerStatus.PLAYING;
        notifyUpdate();
    }

    @Override
    public void onPlay() {
        mStatus = PlayerStatus.PLAYING;
        AuReApp.getNotificationManager().notifyPlayingAudio((Service)mContext, mCurrentAudio);
        notifyUpdate();
    }

    @Override
    public void onPause() {
         mStatus = PlayerStatus.PAUSED;
         // Audio focus is given up on pause, and play requests it again.
         synchronized (mVolumeLock) {
             if (mVolumeControl != null) {
                 mVolumeControl.abandonAudioFocus();
             }
         }
         AuReApp.getNotificationManager()
                 .notifyPausedPlayback((Service)mContext, mCurrentAudio);
         notifyUpdate();
    }

    @Override
    public void onStop() {
        // STOPPED is published only if the controller is not already finalizing or stopped, so a
        // completion report is not overwritten; resources are freed either way.
        if (mStatus != PlayerStatus.FINALIZING && mStatus != PlayerStatus.STOPPED) {
            mStatus = PlayerStatus.STOPPED;
            notifyUpdate();
        }
        freeResources();
    }

    @Override
    public void onError() {
        // notifyUpdate attaches no entry under ERROR, so the model drops the entry before
        // resources are freed.
        mStatus = PlayerStatus.ERROR;
        notifyUpdate();
        freeResources();
        AuReApp.getNotificationManager()
                .notifyPlayingAudio((Service)mContext, mCurrentAudio);
        AuReApp.getNotificationManager().cancelPlayingNotification();
    }

    @Override
    public FileLocation onTryConnection() {
        return AuReApp.getProviderManager().retrieveFileLocation(mCurrentAudio);
    }

    private void setCurrentAudio(Entry entry) {
        if (entry == null) {
            stop();
        } else if (!entry.equals(mCurrentAudio) || mStatus == PlayerStatus.STOPPED) {
            mCurrentAudio = entry;
            synchronized (mPlayerLock) {
                if (mPlayer != null) {
                    // The old player's listener is cleared before it is stopped, so callbacks it
                    // fires while stopping do not reach this controller.
                    mPlayer.setMusicPlayerListener(null);
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }
                mPlayer = new MediaPlayer(mContext);
                mPlayer.setMusicPlayerListener(this);
                mPlayer.prepare();
            }
        }
    }

    private void initResources() {
        // Created once and not reference counted, so one release frees it; PARTIAL_WAKE_LOCK keeps
        // the CPU running while the screen is off.
        if (mWakeLock == null) {
            PowerManager powerManager =
                    (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        }
        mReceiver.registerReceiver();
    }

    /**
     * Seek to new position in the song.
     */
    public void seek(int position) {
        boolean success = false;
        synchronized (mPlayerLock) {
            success = mPlayer != null;
            if (success) {
                mPlayer.seek(position);
            }
        }
        if (!success) {
            stop();
        }
    }

    int getCurrentPosition() {
        // Reads mPlayer once, without the lock, into a local so the reference cannot turn null
        // between the check and the call; returns 0 when there is no player.
        MediaPlayer player = mPlayer;
        return player != null ? player.getPosition() : 0;
    }

    int getDuration() {
        MediaPlayer player = mPlayer;
        return player != null ? player.getDuration() : 0;
    }

    interface PlayerStateListener
    {
        /**
         * Will be called when player is released.
         */
        void onPlayerReleased();

        /**
         * Will be called when player is idle (nothing to play).
         */
        void onPlayerIdle();
    }

    /**
     * Handle headset removal.
     */
    public class HeadsetStateReceiver extends BroadcastReceiver {

        private final Object mLock = new Object();

        /**
         * Tracks registration under mLock, because Context.unregisterReceiver throws for a
         * receiver that is not registered.
         */
        private boolean mIsRegistered;

        public void registerReceiver() {
            synchronized (mLock) {
                if (!mIsRegistered) {
                    IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                    mContext.registerReceiver(this, filter);
                    mIsRegistered = true;
                }
            }
        }

        public void unregisterReceiver() {
            synchronized (mLock) {
                if (mIsRegistered) {
                    mContext.unregisterReceiver(this);
                    mIsRegistered = false;
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // This broadcast comes when audio output is about to become noisy, such as when
            // headphones are unplugged, and playback is paused.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                mPlayer.pause();
            }
        }
    }

    /**
     * Unlike onDestroy, this leaves mStatus at FINALIZING, as set by freeResources.
     */
    public void onTaskRemoved() {
        freeResources();
    }
}
