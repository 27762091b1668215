package com.velnenor.androidapp.audiorecorder.activity.dialog.crop.state;

import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackState;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

public final class PlaybackStateFactory {

    private PlaybackStateFactory() {}

    /**
     * Returns the PlaybackState implementation based on the status of the current playback.
     * @param status the status of the current playback
     * @return the PlaybackState implementation
     */
    public static PlaybackState create(PlayerStatus status) {
        PlaybackState state = null;
        switch (status) {
            case PLAYING:
                state = PlayingState.getInstance();
                break;
            case PAUSED:
                state = PausedState.getInstance();
                break;
            // Every status that is neither playing nor paused shares the stopped layout, so adding
            // a PlayerStatus value needs a case here or it falls to the null default.
            case INITIALIZING:
            case CONNECTING:
            case STOPPED:
            case ERROR:
            case FINALIZING:
            case PREPARED:
                state = StoppedState.getInstance();
                break;
            default:
                break;
        }
        return state;
    }
}
