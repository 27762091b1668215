/*
 * Keeps one audio focus request for a player and turns focus callbacks into play, pause and volume
 * calls on a VolumeCallback. Two flags carry state between the focus callback and the public
 * methods: whether the volume was lowered, and whether a pause came from a short loss. The second
 * flag also makes abandonAudioFocus keep the request, because the player calls it when paused.
 * onCreate must run before requestAudioFocus, which otherwise returns false. onDestroy clears that
 * flag first so the focus really is given back.
 */
package com.velnenor.androidapp.audiorecorder.shared.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus for a player and turns focus changes into player actions: a lasting loss
 * pauses, a short loss pauses and resumes when the focus comes back, and a short loss that allows
 * ducking lowers the volume until the focus comes back.
 * <p>
 * Call {@link #onCreate()} before use and {@link #onDestroy()} when done.
 */
public class VolumeControl {

    /**
     * Player volume while another app plays over this one.
     */
    private static final float DUCK_VOLUME = 0.2f;

    /**
     * Player volume with the audio focus held.
     */
    private static final float FULL_VOLUME = 1.0f;

    /**
     * What the player must offer to be driven by focus changes.
     */
    public interface VolumeCallback {
        /**
         * Starts or resumes the playback.
         */
        void playAudio();

        /**
         * Pauses the playback.
         */
        void pauseAudio();

        /**
         * @return true if the player is playing.
         */
        boolean isPlaying();

        /**
         * Sets the player volume.
         *
         * @param newVolumeLevel the volume, from 0 to 1.
         */
        void setVolume(float newVolumeLevel);
    }

    private final int mStreamType;
    private final Context mContext;
    private final VolumeCallback mCallback;
    /**
     * The same listener instance is passed to both request and abandon, which is how AudioManager
     * matches the two calls.
     */
    private final AudioManager.OnAudioFocusChangeListener mFocusListener;

    private AudioManager mAudioManager;
    /**
     * Set only by a can-duck loss while playing. It is cleared by a gain or by giving the focus
     * back, which also restores full volume.
     */
    private boolean mDucked;
    /**
     * True between a short loss that paused the player and the next gain. While true,
     * abandonAudioFocus returns early and keeps the request alive.
     */
    private boolean mResumeOnGain;

    /**
     * Constructor.
     *
     * @param streamType the audio stream the focus is asked for, one of AudioManager.STREAM_*.
     * @param context the context used to reach the AudioManager.
     * @param callback the player driven by focus changes.
     */
    public VolumeControl(int streamType, Context context, VolumeCallback callback) {
        mStreamType = streamType;
        mContext = context;
        mCallback = callback;
        mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                handleFocusChange(focusChange);
            }
        };
    }

    /**
     * Gets the AudioManager; call before asking for the focus.
     */
    public synchronized void onCreate() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Gives the focus back, if held, and lets go of the AudioManager.
     */
    public synchronized void onDestroy() {
        // Cleared first; otherwise a pending short-loss pause would make the next call keep the
        // focus request past destruction.
        mResumeOnGain = false;
        abandonAudioFocus();
        mAudioManager = null;
    }

    /**
     * Asks for the lasting audio focus for playback.
     *
     * @return true if the focus was granted, so the player may start.
     */
    public synchronized boolean requestAudioFocus() {
        // An explicit request means the user wants to play now, not on a later focus gain.
        mResumeOnGain = false;
        // Without onCreate, or after onDestroy, no request is made and the player is told it may
        // not start.
        if (mAudioManager == null) {
            return false;
        }
        int result = mAudioManager.requestAudioFocus(mFocusListener, mStreamType,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Gives the audio focus back, as when the player pauses. While the player is paused by a short
     * focus loss the request is kept, so that the focus gain can resume it.
     */
    public synchronized void abandonAudioFocus() {
        // Returns early so that the pause caused by a short loss, which calls back here, does not
        // cancel the request the coming gain needs.
        if (mResumeOnGain || mAudioManager == null) {
            return;
        }
        mAudioManager.abandonAudioFocus(mFocusListener);
        // A player paused while ducked would otherwise resume at the low volume on its next start.
        if (mDucked) {
            mCallback.setVolume(FULL_VOLUME);
        }
        mDucked = false;
    }

    /**
     * The player is called outside this object's lock, since the player calls back into
     * {@link #abandonAudioFocus()} from its own locks when it pauses.
     */
    private void handleFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                boolean restoreVolume;
                boolean resume;
                // Both flags are read and cleared together under the lock. The player is then
                // called outside the lock, so its calls back into synchronized methods cannot
                // deadlock against this thread.
                synchronized (this) {
                    restoreVolume = mDucked;
                    resume = mResumeOnGain;
                    mDucked = false;
                    mResumeOnGain = false;
                }
                // Volume is restored only if the player is still playing. The duck flag is cleared
                // either way.
                if (restoreVolume && mCallback.isPlaying()) {
                    mCallback.setVolume(FULL_VOLUME);
                }
                if (resume) {
                    mCallback.playAudio();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mCallback.isPlaying()) {
                    synchronized (this) {
                        mDucked = true;
                    }
                    // Lowered from 1.0 to 0.2. The player keeps playing, so the focus request
                    // stays held.
                    mCallback.setVolume(DUCK_VOLUME);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mCallback.isPlaying()) {
                    // Set first: pausing makes the player call abandonAudioFocus(), which must
                    // keep the request for the coming gain.
                    synchronized (this) {
                        mResumeOnGain = true;
                    }
                    mCallback.pauseAudio();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A lasting loss cancels any pending resume, so the pause below really gives the
                // focus back through abandonAudioFocus.
                synchronized (this) {
                    mResumeOnGain = false;
                }
                if (mCallback.isPlaying()) {
                    mCallback.pauseAudio();
                }
                break;
            default:
                break;
        }
    }
}
