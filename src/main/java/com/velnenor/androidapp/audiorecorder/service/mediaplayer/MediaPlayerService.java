package com.velnenor.androidapp.audiorecorder.service.mediaplayer;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.common.command.IntentCommand;
import com.velnenor.androidapp.common.command.IntentService;

/**
 * A {@link android.app.Service} implementation responsible for playing audio files. Extends
 * {@link IntentService} for being able to process {@link Intent}'s sent by clients.
 */
public class MediaPlayerService extends IntentService implements
        MediaPlayerController.PlayerStateListener {

    static final String SERVICE_NAME = "MediaPlayerService";
    /**
     * This is sent from onCreate through the overridden sendBroadcast, so receivers always find
     * the SERVICE_ID_TAG extra on it.
     */
    static final Intent SERVICE_CREATED_INTENT = new Intent(
            "com.velnenor.androidapp.audiorecorder.PLAYER_CREATED");
    static final IntentFilter SERVICE_CREATED_INTENT_FILTER = new IntentFilter(
            "com.velnenor.androidapp.audiorecorder.PLAYER_CREATED");
    public static final String SERVICE_ID_TAG = "service_id";
    private final IBinder mBinder = new MediaPlayerBinder();
    /**
     * The id is the creation time in milliseconds, so two instances created within the same
     * millisecond would share it.
     */
    private final long mServiceId = System.currentTimeMillis();
    private boolean mDestroyed;
    private MediaPlayerController mController;

    /**
     * Class used to obtain the {@link MediaPlayerService} sharing the same process.
     */
    public class MediaPlayerBinder extends Binder {

        /**
         * These run on the caller's thread, not on the intent worker thread.
         */
        int getCurrentPosition() {
            return MediaPlayerService.this.getCurrentPosition();
        }

        int getDuration() {
            return MediaPlayerService.this.getDuration();
        }

        long getServiceId() {
            return MediaPlayerService.this.mServiceId;
        }
    }

    /**
     * Default constructor for {@link MediaPlayerService}.
     */
    public MediaPlayerService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate() {
        System.currentTimeMillis();
        super.onCreate();
        mDestroyed = false;
        // The controller exists only between onCreate and onDestroy; every public operation reads
        // it into a local and checks for null.
        mController = new MediaPlayerController(this, this);
        mController.onCreate();
        // It's sent a broadcast for letting other service components aware of the existence
        // of this service.
        sendBroadcast(SERVICE_CREATED_INTENT);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        IntentCommand.executeFromIntent(this, intent);
    }

    @Override
    public void onDestroy() {
        // mDestroyed is set before the controller is released, so a call that already holds the
        // controller reference sees the flag and releases it instead of using it.
        super.onDestroy();
        mDestroyed = true;
        mController.onDestroy();
        mController = null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        mController.onTaskRemoved();
        // Removing the task from recents stops the service, after the controller has reacted to
        // the removal.
        stopSelf();
    }

    /**
     * Additional method built for adding the <i>service id</i> before emitting by using
     * {@link android.content.Context#sendBroadcast(Intent)}. Doing so will allow listeners to
     * check from which instance of {@link MediaPlayerService} the broadcast was sent.
     * 
     * @param intent The {@link Intent} to broadcast.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        // Both the created broadcast and any other sent here carry this instance's id, so
        // listeners can drop broadcasts from an older instance.
        intent.putExtra(SERVICE_ID_TAG, mServiceId);
        super.sendBroadcast(intent);
    }

    /**
     * Play the audio file specified by the given {@link Entry}.
     *
     * @param audio The {@link Entry} representing the audio file that will be played.
     * @param start The initial position when starting the audio.
     * @param finish The final position of the audio.
     * @param playerType The {@link PlayerType} representing the scene of the expected visible state of the player.
     */
    public void play(final Entry audio, int start, int finish, final PlayerType playerType) {
        // Read once into a local so that onDestroy clearing the field cannot cause a null
        // dereference partway through.
        final MediaPlayerController controller = mController;
        if (controller != null) {
            if (!mDestroyed) {
                controller.play(audio, start, finish, playerType);
            } else {
                // A call arriving after destruction releases the controller again rather than
                // starting playback.
                controller.onDestroy();
            }
        }
    }

    /**
     * Pause the current playback.
     */
    public void pause() {
        final MediaPlayerController controller = mController;
        if (controller != null) {
            if (!mDestroyed) {
                controller.pauseAudio();
            } else {
                controller.onDestroy();
            }
        }
    }

    /**
     * Stop the playback process.
     */
    public void stop() {
        final MediaPlayerController controller = mController;
        if (controller != null) {
            if (!mDestroyed) {
                controller.stop();
            } else {
                controller.onDestroy();
            }
        }
    }

    /**
     * Seeks the playback to the given position within the current audio file.
     *
     * @param progress The position from the begin of the file a person wants to skip(seek).
     */
    public void seek(int progress) {
        final MediaPlayerController controller = mController;
        if (controller != null) {
            if (!mDestroyed) {
                controller.seek(progress);
            } else {
                controller.onDestroy();
            }
        }
    }

    /**
     * Returns the current position of the playback, or 0 if there is no controller.
     *
     * @return The current position of the playback or 0 if there is no controller.
     */
    private int getCurrentPosition() {
        // Returns 0 when no controller exists, so a binder client polling after destruction gets 0
        // rather than an exception.
        int position = 0;
        final MediaPlayerController controller = mController;
        if (controller != null) {
            position = controller.getCurrentPosition();
        }
        return position;
    }

    /**
     * Returns the duration of the current audio file, or 0 if there is no controller.
     *
     * @return The duration of the current audio file.
     */
    private int getDuration() {
        int duration = 0;
        final MediaPlayerController controller = mController;
        if (controller != null) {
            duration = controller.getDuration();
        }
        return duration;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onPlayerIdle() {
        gotoIdleState();
    }

    @Override
    public void onPlayerReleased() {
        // Ignored once destroyed, so the release triggered by onDestroy does not call stopSelf a
        // second time.
        if (!mDestroyed) {
            gotoIdleState();
            stopSelf();
        }
    }

    /**
     * Called on idle and on release; it has no effect at present.
     */
    private void gotoIdleState() {
        // Intentionally empty.
    }
}
