package com.velnenor.androidapp.audiorecorder.activity.player.state;

import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

public final class PlaybackStateFactory {

    /** Private constructor in order to avoid constructing this class */
    private PlaybackStateFactory() {
        // Do nothing
    }

    /**
     * Create a {@link PlaybackState} concretion depending on the status received by parameter
     * 
     * @param status
     *            the {@link PlayerStatus}
     * @return the new {@link PlaybackState} created or <code>null</code>
     */
    public static PlaybackState create(PlayerStatus status) {
        PlaybackState playbackState = null;
        // Only PLAYING and PAUSED get their own state; every other listed status shows the stopped
        // UI. A status outside this list returns null, and a null status throws in the switch.
        switch (status) {
            case PLAYING:
                playbackState = PlayingState.getInstance();
                break;
            case STOPPED:
                playbackState = StoppedState.getInstance();
                break;
            case PAUSED:
                playbackState = PausedState.getInstance();
                break;
            case ERROR:
                playbackState = StoppedState.getInstance();
                break;
            case INITIALIZING:
                playbackState = StoppedState.getInstance();
                break;
            case FINALIZING:
                playbackState = StoppedState.getInstance();
                break;
            case CONNECTING:
                playbackState = StoppedState.getInstance();
                break;
            case PREPARED:
                playbackState = StoppedState.getInstance();
                break;
            default:
                playbackState = null;
                break;
        }
        return playbackState;
    }
}
