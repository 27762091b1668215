package com.velnenor.androidapp.audiorecorder.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.common.command.CommandQueue;

import java.io.IOException;
import java.util.Map;

/**
 * Wrapper for Android MediaPlayer class for supporting music playback
 * operations.
 */
public final class MediaPlayer implements
        android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnBufferingUpdateListener {

    /**
     * Indicates that the given stop position should be ignored.
     */
    public static final int FINISH_ON_EOF = -1;

    private final Context mContext;

    private android.media.MediaPlayer mMediaPlayer;

    private SurfaceView mView;

    private boolean mDisplayUpdated;

    private long mAspectRatioDelay;

    private State mState;

    private final CommandQueue mQueue;

    private Command mCommand;

    private long mRecordingStartTime;
    private long mRecordingTime;

    private FileLocation mLocation;

    private int mStart;
    private int mFinish;
    private int mDuration;
    private int mPosition;
    private int mBufferProgress;

    private MediaPlayerListener mListener;

    private final MusicCallback mCallback;

    /**
     * Creates a new music player wrapper.
     *
     * @param context the application context that should be used.
     */
    public MediaPlayer(final Context context) {
        mContext = context.getApplicationContext();
        mCommand = Command.PAUSE;
        // The queue starts paused so that no command is dispatched before the looper thread has
        // created mHandler; onLooperPrepared resumes it.
        mQueue = new CommandQueue(mContext, false, null);
        mQueue.pause();
        mCallback = new MusicCallback();
        mLocation = null;
    }

    /**
     * Starts music playback from the beginning.
     */
    public void play() {
        mStart = 0;
        mFinish = FINISH_ON_EOF;
        mCommand = Command.PLAY;
        mCallback.sendUpdate();
    }

    /**
     * Starts music playback at the given offset an stops at the specified
     * stop offset.
     *
     * @param ss offset from the beginning of the file to start playback
     * @param to offset from the beginning of the file to stop
     *           playback.
     */
    public void play(final int ss, final int to) {
        mStart = ss;
        mFinish = to;
        mCommand = Command.PLAY;
        mCallback.sendUpdate();
    }

    /**
     * Pauses music playback. After this operation only the management APIs
     * of this object shall be used besides the query methods. The current
     * playback position can be queried by calling {@link #getPosition()}.
     */
    public void pause() {
        mCommand = Command.PAUSE;
        mCallback.sendUpdate();
    }

    /**
     * Stops music playback and sets the position back to the beginning of
     * the file.
     */
    public void stop() {
        // The position is reset on the caller's thread before the STOP update is queued, so
        // getPosition reports 0 even before the player is torn down.
        setPosition(0);
        mCommand = Command.STOP;
        mCallback.sendUpdate();
    }

    /**
     * Seeks to a position at the specified time.
     *
     * @param progress offset in seconds from the beginning of the file to seek.
     */
    public void seek(final int progress) {
        mCallback.sendSeek(progress);
    }

    /**
     * Prepares this music player to retrieve the audio data present in the
     * registered as data source before the beginning of the playback.
     */
    public void prepare() {
        mCallback.sendPrepare();
    }

    /**
     * Prepares this music player for using an http streaming resource
     * by providing the http location and possible http headers to be used
     * to issue the connection to retrieve the audio data present in the
     * located media.
     *
     * @param uri The URI to use
     * @param headers The headers for the URI.
     */
    public void prepare(final String uri, final Map<String, String> headers) {
        mLocation = new FileLocation();
        mLocation.setUrl(uri);
        mLocation.setHeaders(headers);
        mCallback.sendPrepare();
    }

    /**
     * Prepares this music player to retrieve the audio data present in the
     * located using and http streaming resource before the beginning of the
     * playback.
     *
     * @param url the http location of the http streaming resource.
     */
    public void prepare(final String url) {
        mLocation = new FileLocation();
        mLocation.setUrl(url);
        mCallback.sendPrepare();
    }

    /**
     * Sets the surface to be used in the resource.
     *
     * @param surface the surface to be used in the video frame display.
     */
    public void setSurface(final SurfaceView surface) {
        mView = surface;
        mDisplayUpdated = false;
    }

    /**
     * Releases the resources of this music player. After this operation the
     * whole API of this object shall not be used anymore.
     */
    public void release() {
        mCallback.sendRelease();
        mView = null;
    }

    /**
     * Notifies that an error occurred in the playback operation.
     */
    public void error() {
        mCallback.sendError();
    }

    /**
     * Verifies whether this music player is currently playing a file or not.
     *
     * @return {@code true} if the player is playing music, {@code false}
     * otherwise
     */
    public boolean isPlaying() {
        return mCommand == Command.PLAY;
    }

    /**
     * Verifies whether the music playback is paused or not.
     *
     * @return {@code true} if the player is paused, {@code false}
     * otherwise
     */
    public boolean isPaused() {
        return mCommand == Command.PAUSE;
    }

    /**
     * Verifies whether this music player is connecting or not. If the state
     * of this object is {@link State#IDLE}, {@link State#PREPARE}, or
     * {@link State#CONNECT}.
     *
     * @return {@code true} if the player is preparing, {@code false}
     * otherwise
     */
    public boolean isConnecting() {
        // Relies on declaration order of State: IDLE, PREPARE and CONNECT come before READY.
        // Reordering the enum changes this result.
        return mState.ordinal() < State.READY.ordinal();
    }

    /**
     * Verifies whether this music player has an error or not.
     *
     * @return {@code true} if the player is in error state, {@code false}
     * otherwise
     */
    public boolean isError() {
        return mState == State.ERROR;
    }

    /**
     * Verifies whether music playback returns to its beginning after a stop
     * operation.
     *
     * @return {@code true} if the playback returns to beginning,
     * {@code false} otherwise
     */
    public boolean isStopped() {
        return mCommand == Command.STOP;
    }

    /**
     * Verifies whether the resources of this music player have been
     * released, either by a release operation or because of an error.
     *
     * @return {@code true} if the player is released or in error state,
     * {@code false} otherwise
     */
    public boolean isReleased() {
        // Isolate the case where the player has tried to prepare the
        // MediaPlayer and the preparation has failed for this reason
        // the mState == State.ERROR is used in here.
        return mState == State.RELEASE || mState == State.ERROR;
    }

    /**
     * Retrieves the progress of the buffer to know the portion of the
     * file/stream that has been already obtained and stored by this
     * music player.
     *
     * @return the percentage of the audio stream that it is already
     * available
     */
    public int getBufferProgress() {
        int bufferProgress = 0;
        if (mState == State.READY) {
            bufferProgress = mBufferProgress;
        }
        return bufferProgress;
    }

    /**
     * Retrieves the duration of the audio stream currently loaded in the
     * player. For instance the size of the file in time units (ms).
     *
     * @return the duration of the audio resource in milliseconds
     */
    public int getDuration() {
        int duration = 0;
        if (mState == State.READY) {
            duration = mDuration;
        }
        return duration;
    }

    /**
     * Retrieves the current position of the playback in time units (ms).
     * I.e. the position of the underlying file at which the music player is
     * playing.
     *
     * @return the current position in the playback in milliseconds
     */
    public int getPosition() {
        int position = 0;
        if (mState == State.READY && mMediaPlayer != null) {
            // Note if we are playing we recalculate the actual position
            // otherwise we just return the last stored position (if any)
            if (isPlaying()) {
                // Playback position is estimated from wall-clock time rather than asked from the
                // native player. For example, started 2500 ms ago after a seek to 10000 ms gives
                // 2500 + 10000 = 12500 ms.
                position = Math.round(System.currentTimeMillis() - mRecordingStartTime);
            }
            // We always add as well the offset calculated with the
            // timer as well
            position += mRecordingTime;
            // Only cached; while paused the returned value is just mRecordingTime, which the PAUSE
            // branch has already advanced.
            mPosition = position;
        }
        return position;
    }

    /**
     * Sets a current position in the media player by determining the new
     * recording initial time and the position at which the timer shall
     * be initialized.
     *
     * @param time current position of this music player
     */
    private void setPosition(final long time) {
        mRecordingStartTime = System.currentTimeMillis();
        // The cast truncates to int before widening back to long, so times above Integer.MAX_VALUE
        // ms wrap.
        mRecordingTime = (int) time;
    }

    /**
     * Sets the volume in the internal native audio mixing component.
     *
     * @param volume the volume in the range of 0.0 to 1.0
     */
    public void setVolume(final float volume) {
        if (mState == State.READY && mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Registers a listener to be informed on events that happen in the
     * execution of the music player.
     *
     * @param listener the object that is going to be notified on events of
     * this object.
     */
    public void setMusicPlayerListener(final MediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Handler of the callback notifying a percentage of progress of the
     * buffer content. For this particular reason it is also handled to store
     * this value and serve it to consumers such as the calling activity
     * playing the stored audio.
     *
     * @param mp the media player instance which call this callback
     * @param percent the current buffer progress value
     */
    @Override
    public void onBufferingUpdate(final android.media.MediaPlayer mp,
            final int percent) {
        mBufferProgress = percent;
    }

    /**
     * Handler of native completion callback. If buffer progress is 100 percent
     * completed, we force a {@link #stop()} and if an initial listener is
     * registered it informs to them that the playback has come to an end.
     * Otherwise since buffer progress is not 100%, it is assumed that an error
     * has occurred.
     *
     * @param mp the media player instance which call this callback
     */
    @Override
    public void onCompletion(final android.media.MediaPlayer mp) {
        // Local files and document URIs force mBufferProgress to 100 in setDataSource, so they
        // always end as a normal completion; a stream that ends before buffering reaches 100 is
        // treated as an error.
        if (mBufferProgress == 100) {
            stop();
            if (mListener != null) {
                mListener.onCompletion();
            }
        } else {
            error();
        }
    }

    /**
     * Handler of errors generated by the native audio playback module.
     *
     * @param mp the media player instance which call this callback
     * @param what the type of error that has occurred
     * @param extra an extra code
     */
    @Override
    public boolean onError(final android.media.MediaPlayer mp, final int what,
            final int extra) {
        boolean handled = false;
        switch (what) {
            // Only a dead media server is claimed; returning false for other errors lets the
            // native player go on to call onCompletion, which then decides by buffer progress.
            case android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                handled = true;
                error();
                break;

            default:
                break;
        }
        return handled;
    }

    /**
     * Verifies the playback actually in execution and the retrieves its current height. If
     * the {@link android.media.MediaPlayer}
     * is currently not playing a music file it will return -1.
     *
     * @return the currently displayed height of the video frame.
     */
    public float getVideoHeight() {
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            return -1;
        }
        return mMediaPlayer.getVideoHeight();
    }

    /**
     * Verifies the playback actually in execution and then retrieves the
     * current width of the frame configured in it. If the
     * {@link android.media.MediaPlayer}
     * is currently NOT playing a music file it will return -1.
     *
     * @return the currently displayed width of the video frame.
     */
    public float getVideoWidth() {
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            return -1;
        }
        return mMediaPlayer.getVideoWidth();
    }

    /**
     * Sets the aspect ratio of the media player by resizing images in the
     * view in a delayed execution.
     *
     * @param delay the client wishes to delay the execution of the
     *              setting of the aspect ratio of the internal
     *              view.
     */
    public void setAspectRatio(final int delay) {
        mAspectRatioDelay = delay;
        mCallback.sendAspectRatio();
    }

    /**
     * Command for playback.
     */
    enum Command {
        /** Plays file currently artifact references. */
        PLAY,
        /** Pauses currently loaded audio file. */
        PAUSE,
        /** Stops currently loaded artifact. */
        STOP
    }

    /**
     * State of the audio player.
     */
    enum State {
        /** Idle state from where all transitions start. */
        IDLE,
        /** Prepared artifact to be loaded and played. */
        PREPARE,
        /** Connection to the streaming resource. */
        CONNECT,
        /** File is already loaded and ready to be played. */
        READY,
        /** File loaded is currently released. */
        RELEASE,
        /** Error happened while loading the media artifact. */
        ERROR
    }

    /**
     * Interface notifies the listeners of the operation completion of a particular media player
     * operation.
     */
    public interface MediaPlayerListener {

        /**
         * Notifies the listener that the streaming of the media in the player has come to its basic
         * finalization. It does not ensure that the client will not play it again, but
         * at least the playback operation has apparently finalized and the beginning of the
         * file has been reached. It also do not ensure that all the data has been
         * actually received.
         */
        void onCompletion();

        /**
         * Notifies the listener that an error has occurred in the player operation.
         */
        void onError();

        /**
         * Notifies the listener that the player was paused.
         */
        void onPause();

        /**
         * Notifies the listener that the playback has started.
         */
        void onPlay();

        /**
         * Notifies the listener that the player is ready and can start playing.
         */
        void onReady();

        /**
         * Notifies the listener that the player was stopped.
         */
        void onStop();

        /**
         * Notifies the listener that the player is attempting to load the recording
         * when new loaded should set the location file and return it.
         *
         * @return <class>FileLocation</class> the location of the file to reload.
         */
        FileLocation onTryConnection();

    }

    /**
     * Handler class for receiving media player messages and multiplexes them
     * into different method calls that should be executed within the internal
     * synchronization mechanism of this object.
     */
    private class MusicCallback implements Handler.Callback {
        /**
         * Unique label identifying the activity of the media player.
         */
        private static final String TAG = "MediaPlayer";

        /**
         * Message identifier for preparing message.
         */
        private static final int PREPARE = 1;

        /**
         * Message identifier for open connect message.
         */
        private static final int CONNECT = 2;

        /**
         * Message identifier for updating playback.
         */
        private static final int UPDATE = 3;

        /**
         * Message identifier for seek message.
         */
        private static final int SEEK = 5;

        /**
         * Message identifier for release message.
         */
        private static final int RELEASE = 6;

        /**
         * Message identifier for error message.
         */
        private static final int ERROR = 7;

        /**
         * Message identifier for position message.
         */
        private static final int POSITION = 8;

        /**
         * Message identifier for setting the aspect ratio message.
         */
        private static final int SET_ASPECT_RATIO = 9;

        /**
         * Determines the activity of the callback.
         */
        private boolean mEnabled;

        /**
         * Handler bound to the message loop of this music player, with this
         * object registered as the handler of its messages.
         */
        private Handler mHandler;

        /**
         * Looper of the messaging loop thread.
         */
        private Looper mLooper;

        /**
         * Music player state lock to protect against parallel state
         * transitions in this {@link MediaPlayer}.
         */
        private final Object mStateLock;

        /**
         * Prepares the internal callback manager belonging to this
         * object.
         */
        public MusicCallback() {
            // Start a new looper thread to handle music engine events.
            final HandlerThread thread = new HandlerThread(TAG) {

                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    mLooper = getLooper();
                    mHandler = new Handler(mLooper, MusicCallback.this);
                    // Resuming only here guarantees that queued commands find a non-null handler,
                    // so calls made right after construction are kept rather than dropped.
                    mQueue.resume();
                }

            };
            // mState is set before the thread starts, so isConnecting and the getters never see a
            // null state.
            mState = State.IDLE;
            mStateLock = new Object();
            thread.start();
            mEnabled = true;
        }

        /**
         * Multiplexes the messages received into different handler
         * methods based on the identifiers of the {@link Message} sent to
         * this object.
         *
         * @param msg the message generated in an external call to this music
         * player to be processed internally.
         */
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case PREPARE:
                    onPrepare();
                    break;
                case CONNECT:
                    onConnect();
                    break;
                case UPDATE:
                    onUpdate();
                    break;
                case SEEK:
                    onSeek(msg.arg1);
                    break;
                case RELEASE:
                    onRelease();
                    break;
                case ERROR:
                    onError();
                    break;
                case POSITION:
                    onPosition((Long) msg.obj);
                    break;
                case SET_ASPECT_RATIO:
                    setAspectRatio(mAspectRatioDelay);
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Sends a command to the command queue in order to notify this class
         * methods to update playback state.
         */
        public void sendUpdate() {
            mQueue.add(new SendUpdateCommand());
        }

        /**
         * Sends a command to the command queue in order to notify this class
         * methods to seek for an specific time in the playback.
         *
         * @param progress the position in seconds where the
         *                 the playback should be moved to.
         */
        public void sendSeek(final int progress) {
            mQueue.add(new SendSeekCommand(progress));
        }

        /**
         * Sends a command to notify prepare operation.
         */
        public void sendPrepare() {
            mQueue.add(new SendPrepareCommand());
        }

        /**
         * Sends a release command to signal the release of the media player
         * resources and scheduling the termination of the thread of this
         * class.
         */
        public void sendRelease() {
            mQueue.add(new SendReleaseCommand());
        }

        /**
         * Sends an error command to signals that an error happened during
         * any of the operations of this music player.
         */
        public void sendError() {
            mQueue.add(new SendErrorCommand());
        }

        /**
         * Sends a get position message for updating the actual position of this
         * in the command queue.
         */
        private void sendPosition() {
            mQueue.add(new SendPositionCommand());
        }

        /**
         * Sends a set aspect ratio message in the command queue.
         */
        private void sendAspectRatio() {
            mQueue.add(new SendAspectRatioCommand());
        }

        /**
         * Sends a connection message to connect to the stream resource located
         * in the entry in this music player.
         */
        private void sendConnect() {
            mQueue.add(new SendConnectCommand());
        }

        /**
         * Removes the pending messages from the message queue, except the
         * aspect ratio ones.
         */
        private void removeAllMessages() {
            // SET_ASPECT_RATIO is left pending on purpose so that a layout request survives a
            // release or error.
            mHandler.removeMessages(UPDATE);
            mHandler.removeMessages(PREPARE);
            mHandler.removeMessages(ERROR);
            mHandler.removeMessages(CONNECT);
            mHandler.removeMessages(POSITION);
            mHandler.removeMessages(SEEK);
            mHandler.removeMessages(RELEASE);
        }

        /**
         * Handler for preparing internal media player.
         */
        private void onPrepare() {
            synchronized (mStateLock) {
                // Only a prepare from IDLE has effect; later prepare calls are ignored until a
                // stop returns the state to IDLE.
                if (mState == State.IDLE) {
                    mState = State.PREPARE;
                    if (mLocation == null && mListener != null) {
                        // With no location set through prepare(url), the listener is asked for
                        // one; a null answer leads to onError in onConnect.
                        mLocation = mListener.onTryConnection();
                    }
                    sendConnect();
                }
            }
        }

        /**
         * Handles the connect message to initialize the connection to the
         * streamed resource identified by the location in this player.
         */
        private void onConnect() {
            // Checked outside the lock and again as part of the work inside it; a duplicate
            // CONNECT after the first one finds CONNECT or READY and does nothing.
            if (mState == State.PREPARE) {
                synchronized (mStateLock) {
                    if (mLocation != null && !TextUtils.isEmpty(mLocation.getUrl())) {
                        mState = State.CONNECT;
                        if (prepareMediaPlayer()) {
                            // Sent straight to the handler, not through the queue, so a PLAY
                            // requested before preparation finished is applied as soon as the
                            // player is READY.
                            mHandler.sendEmptyMessage(UPDATE);
                        }
                    } else {
                        onError();
                    }
                }
            }
        }

        /**
         * Processes any update message playback.
         */
        private void onUpdate() {
            if (mState == State.READY) {
                switch (mCommand) {
                    case PLAY:
                        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                            // The start time is taken after start() so the wall-clock estimate in
                            // getPosition begins with actual playback.
                            mMediaPlayer.start();
                            // Register the estimated start time of the operation for
                            // calculating the position of the player in the timer.
                            mRecordingStartTime = System.currentTimeMillis();
                            sendPosition();
                            // Inform the listener that the playback has commenced.
                            if (mListener != null) {
                                mListener.onPlay();
                            }
                        }
                        break;
                    case PAUSE:
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            // Folds the elapsed play time into mRecordingTime, so that the next
                            // start continues counting from the paused position.
                            final long recordingStopTime = System.currentTimeMillis();
                            // Information in absolute time but we need the relative track of the
                            // recording.
                            mRecordingTime += (recordingStopTime - mRecordingStartTime);
                            // Stop the position updates while paused.
                            mHandler.removeMessages(POSITION);
                            if (mListener != null) {
                                mListener.onPause();
                            }
                        }
                        break;
                    case STOP:
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            // Tearing down the player leaves mMediaPlayer and mLocation null and
                            // returns mState to IDLE, so another play needs a new prepare and a
                            // location.
                            destroyCurrentMediaPlayer();
                            mState = State.IDLE;
                        } else if (mMediaPlayer != null) {
                            mMediaPlayer.seekTo(0);
                        }
                        if (mListener != null) {
                            mListener.onStop();
                        }
                        break;
                    default:
                        break;
                }
                // The surface is attached only once per setSurface call and only when it is valid;
                // otherwise it is retried on the next update.
                if (mMediaPlayer != null && mView != null && !mDisplayUpdated && mCommand != Command.STOP) {
                    // Verify the readiness state of the surface.
                    if (mView.getHolder().getSurface().isValid()) {
                        mMediaPlayer.setDisplay(mView.getHolder());
                        mDisplayUpdated = true;
                        // Setup the video aspect ratio of the frame so that
                        // the full view is used for video playback.
                        setAspectRatio(0);
                    }
                } else if (mCommand == Command.STOP) {
                    mView = null;
                }
            }
        }

        /**
         * Sets the aspect ratio of the media player by resizing images in the
         * view in a delayed execution.
         *
         * @param delay the client wishes to delay the execution of the
         *              setting of the aspect ratio of the internal
         *              view.
         */
        public void setAspectRatio(final long delay) {
            if (mView != null) {
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later on the view's thread, so the player may have been released or
                        // failed in the meantime; checked again here.
                        if (mMediaPlayer != null && mState == State.READY) {
                            final int screenWidth = ((View) mView
                                    .getParent()).getMeasuredWidth();
                            final int screenHeight = ((View) mView
                                    .getParent()).getMeasuredHeight();
                            final float videoWidth = mMediaPlayer
                                    .getVideoWidth();
                            final float videoHeight = mMediaPlayer
                                    .getVideoHeight();
                            final float videoAspectRatio = videoWidth
                                    / videoHeight;
                            RelativeLayout.LayoutParams layoutParams = null;
                            layoutParams = (RelativeLayout.LayoutParams) mView
                                    .getLayoutParams();
                            // Fits the video inside the parent while keeping its ratio. For a
                            // 1080x1920 parent and a 640x480 video, 1080/640 = 1.69 is below
                            // 1920/480 = 4, so width becomes 1080 and height 1080 / 1.333 = 810.
                            if ((float) screenWidth / videoWidth > (float) screenHeight
                                    / (float) videoHeight) {
                                layoutParams.width = (int) (screenHeight * videoAspectRatio);
                                layoutParams.height = screenHeight;
                            } else {
                                layoutParams.width = screenWidth;
                                layoutParams.height = (int) ((float) screenWidth
                                        / videoAspectRatio);
                            }
                            mView.setLayoutParams(layoutParams);
                        }
                    }
                }, delay);
            }
        }

        /**
         * Stops the playback once the finish position has been passed,
         * otherwise schedules the next position update.
         *
         * @param time the time of transmission of this position update
         */
        private void onPosition(final long time) {
            if (mMediaPlayer != null && mState == State.READY && Command.PLAY == mCommand) {
                // FINISH_ON_EOF (-1) disables the stop position; playback then runs until
                // onCompletion.
                if (getPosition() > mFinish && mFinish != FINISH_ON_EOF) {
                    mCommand = Command.STOP;
                    sendUpdate();
                } else if (mCommand == Command.PLAY) {
                    // Notify position update in a delayed message since the update of the position
                    // should be notified roughly every second.
                    sendPosition();
                }
            }
        }

        /**
         * Moves the playback position to the point (given in
         * seconds) given by the user in the position.
         *
         * @param position the offset from the beginning of the file in
         * seconds.
         */
        private void onSeek(final int position) {
            if (mMediaPlayer != null && mState == State.READY) {
                // The position is given in seconds, the player seeks in milliseconds.
                setPosition(position * 1000);
                mMediaPlayer.seekTo(getPosition());
            }
        }

        /**
         * Releases the current {@link android.media.MediaPlayer}
         * object and stops the update timer
         * that may update the status of the playback at specific intervals
         * of execution.
         */
        private void onRelease() {
            synchronized (mStateLock) {
                // RELEASE and ERROR are terminal: the looper is quit once and mEnabled blocks all
                // further commands.
                if (mState != State.RELEASE && mState != State.ERROR) {
                    mState = State.RELEASE;
                    destroyCurrentMediaPlayer();
                    mLooper.quit();
                    mEnabled = false;
                }
            }
        }

        /**
         * Releases and stops the current internal active media player object.
         */
        private void destroyCurrentMediaPlayer() {
            if (mMediaPlayer != null) {
                // stop, reset, release is the order the framework player accepts for teardown;
                // mLocation is cleared with it so the next prepare asks the listener again.
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mLocation = null;
            }
        }

        /**
         * Generates a notification of error to the external component to allow it to be handled.
         * And sets the state of the player to {@link State#ERROR}.
         */
        private void onError() {
            synchronized (mStateLock) {
                if (mState != State.RELEASE && mState != State.ERROR) {
                    // The command is set to STOP first so isPlaying reports false before the
                    // listener is told.
                    mCommand = Command.STOP;
                    mState = State.ERROR;
                    destroyCurrentMediaPlayer();
                    if (mListener != null) {
                        mListener.onError();
                    }
                    // Quitting the looper ends the thread; any message posted after this is
                    // discarded.
                    mLooper.quit();
                    mEnabled = false;
                }
            }
        }

        /**
         * Sets the data source of the given player from a file path or an Uri.
         *
         * @param mp the player whose data source is set
         * @param sourceUri the data source which will be used as source
         * of the current {@link android.media.MediaPlayer}
         * @param headers the headers used for a remote data source
         * @throws IOException if the data source cannot be set
         * @throws IllegalArgumentException if the data source is invalid
         */
        private void setDataSource(final android.media.MediaPlayer mp, final String sourceUri,
                final Map<String, String> headers) throws IOException,
                IllegalArgumentException {
            final Uri uri = Uri.parse(sourceUri);
            // A URI without authority, such as a plain file path, is passed as a path.
            if (TextUtils.isEmpty(uri.getAuthority())) {
                // Create the file from the uri.
                mp.setDataSource(sourceUri);
                // Since it is a artifact playback we set
                // always the buffer progress to a 100%
                mBufferProgress = 100;
            } else if (DocumentFile.isDocumentUri(mContext, uri)) {
                // Create the document from the uri.
                mp.setDataSource(mContext, uri);
                // Since it is a artifact playback we set
                // always the buffer progress to a 100%
                mBufferProgress = 100;
            } else if (headers.isEmpty()) {
                mp.setDataSource(mContext, uri);
            } else {
                mp.setDataSource(mContext, uri, headers);
            }
        }

        /**
         * Prepares the media wrapper for playback by initializing the
         * player and retrieving the duration of the file if the preparation
         * happens to be successful.
         *
         * @return {@code true} if the media player is successfully initialized, {@code false}
         * otherwise
         */
        private boolean prepareMediaPlayer() {
            synchronized (mStateLock) {
                try {
                    if (mMediaPlayer != null) {
                        // An earlier player is destroyed first so two native players never hold
                        // the stream; this also clears mLocation, which the data source call below
                        // then reads.
                        destroyCurrentMediaPlayer();
                    }
                    mMediaPlayer = new android.media.MediaPlayer();
                    mMediaPlayer.setWakeMode(mContext,
                            PowerManager.PARTIAL_WAKE_LOCK);
                    if (mView != null) {
                        mMediaPlayer.setDisplay(mView.getHolder());
                    }
                    mMediaPlayer.setOnPreparedListener(null);
                    mMediaPlayer.setOnCompletionListener(MediaPlayer.this);
                    mMediaPlayer.setOnErrorListener(MediaPlayer.this);
                    mMediaPlayer
                            .setOnBufferingUpdateListener(MediaPlayer.this);
                    mMediaPlayer
                            .setAudioStreamType(AudioManager.STREAM_MUSIC);
                    setDataSource(mMediaPlayer, mLocation.getUrl(),
                            mLocation.getHeaders());
                    // Synchronous prepare blocks the looper thread until the source is ready; for
                    // streams this includes the network connection.
                    mMediaPlayer.prepare();
                    // Moves position to the initial seek.
                    mMediaPlayer.seekTo(mStart);
                    // Get basic information of the underlying file.
                    mDuration = mMediaPlayer.getDuration();
                    // Register the position in the calculation of the position
                    // in the timer offset.
                    setPosition(mStart);
                    // The state of the player is ready.
                    mState = State.READY;
                    // Initialize the aspect ratio after the preparation.
                    setAspectRatio(0);
                    // Notify the user interface that the player can now start actually playing.
                    if (mListener != null) {
                        mListener.onReady();
                    }
                } catch (final IOException ioEx) {
                    // The exception is handled by moving to ERROR and quitting the looper, so the
                    // caller must not send UPDATE.
                    onError();
                    return false;
                } catch (final IllegalArgumentException argEx) {
                    onError();
                    return false;
                }
            }
            return true;
        }

        /**
         * Command for requesting an activation of the update loop.
         */
        private class SendUpdateCommand implements CommandQueue.Command {

            @Override
            public boolean run() {
                if (mEnabled && mHandler != null) {
                    // Pending updates collapse into one, since onUpdate reads the latest mCommand
                    // rather than a value carried in the message.
                    mHandler.removeMessages(UPDATE);
                    mHandler.sendEmptyMessage(UPDATE);
                }
                return true;
            }

            @Override
            public void onFinish(boolean canceled) {
                // Unused method.
            }

        }

        /**
         * Command for requesting an activation of the seek message reception
         * in the internal loop.
         */
        private class SendSeekCommand implements CommandQueue.Command {

            private final int mProgress;

            public SendSeekCommand(final int progress) {
                mProgress = progress;
            }

            @Override
            public boolean run() {
                if (mEnabled && mHandler != null) {
                    // Only the newest seek is kept; run returns false unlike the other commands.
                    mHandler.removeMessages(SEEK);
                    mHandler.obtainMessage(SEEK, mProgress, 0).sendToTarget();
                }
                return false;
            }

            @Override
            public void onFinish(boolean canceled) {
                // Unused method.
            }

        }

        /**
         * Command for requesting an activation of the prepare message reception
         * in the internal loop.
         */
        private class SendPrepareCommand implements CommandQueue.Command {

            @Override
            public boolean run() {
                if (mEnabled && mHandler != null) {
                    // A pending UPDATE is dropped because it would be ignored anyway until the
                    // player is READY, and onConnect sends a fresh one.
                    mHandler.removeMessages(UPDATE);
                    mHandler.removeMessages(PREPARE);
                    mHandler.sendEmptyMessage(PREPARE);
                }
                return true;
            }

            @Override
            public void onFinish(boolean canceled) {
                // Unused method.
            }

        }

        /**
         * Command for requesting an activation of the release message reception
         * in the internal loop.
         */
        private class SendReleaseCommand implements CommandQueue.Command {

            @Override
            public boolean run() {
                if (mEnabled && mHandler != null) {
                    // Release and error cancel all pending work so nothing runs against a
                    // destroyed player.
                    removeAllMessages();
                    mHandler.sendEmptyMessage(RELEASE);
                }
                return true;
            }

            @Override
            public void onFinish(boolean canceled) {
                // Unused method.
            }

        }

        /**
         * Command for requesting an activation of the error reception.
         */
        private class SendErrorCommand implements CommandQueue.Command {

            @Override
            public boolean run() {
                if (mEnabled && mHandler != null) {
                    removeAllMessages();
                    mHandler.sendEmptyMessage(ERROR);
                }
                return true;
            }

            @Override
            public void onFinish(boolean canceled) {
                // Unused method.
            }

        }

        /**
         * Command for requesting an activation of the report position reception
         * in the internal loop.
         */
        private class SendPositionCommand implements CommandQueue.Command {

            @Override
            public boolean run() {
                if (mEnabled && mHandler != null) {
                    mHandler.removeMessages(POSITION);
                    final Message positionMessage = Message.obtain();
                    positionMessage.what = POSITION;
                    positionMessage.obj = System.currentTimeMillis();
                    // Send message with a delay of one second, so that position is updated roughly
                    // every second.
                    mHandler.sendMessageDelayed(positionMessage, 1000);
                }
                return true;
            }

            @Override
            public void onFinish(boolean canceled) {
                // Unused method.
            }

        }

        /**
         * Command for requesting an activation of the set aspect ratio reception
         * in the internal loop.
         */
        private class SendAspectRatioCommand implements CommandQueue.Command {

            @Override
            public boolean run() {
                if (mEnabled && mHandler != null) {
                    mHandler.removeMessages(SET_ASPECT_RATIO);
                    mHandler.sendEmptyMessage(SET_ASPECT_RATIO);
                }
                return true;
            }

            @Override
            public void onFinish(boolean canceled) {
                // Unused method.
            }

        }

        /**
         * Command for requesting an activation of the connect message reception
         * in the internal loop.
         */
        private class SendConnectCommand implements CommandQueue.Command {

            @Override
            public boolean run() {
                // No mEnabled check: connect is queued from inside onPrepare while the callback is
                // still enabled.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(CONNECT);
                }
                return true;
            }

            @Override
            public void onFinish(boolean canceled) {
                // Unused method.
            }

        }

    }

}
