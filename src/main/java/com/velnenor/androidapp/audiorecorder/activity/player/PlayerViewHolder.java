package com.velnenor.androidapp.audiorecorder.activity.player;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Contains the interface elements of the player view.
 */
public class PlayerViewHolder {

    /** The View intended to contain the player. */
    public final View playerView;

    /** The text containing playback information. */
    public final TextView playerRecordingName;

    /** Button for starting playback. */
    public final ImageButton playerPlayButton;

    /** Button for pausing playback. */
    public final ImageButton playerPauseButton;

    /** Button for stopping playback. */
    public final ImageButton playerStopButton;

    /**
     * Seekbar for selecting a position on the playback timeline.
     */
    public final SeekBar playerSeekBar;

    /**
     * Text view for containing the time progress of the player.
     */
    public final TextView playerDurationTime;

    /**
     * Animation attached to the player, if any.
     */
    public ValueAnimator animation;

    /**
     * Constructs the viewholder for the Player.
     *
     * @param rootView for the player view.
     */
    public PlayerViewHolder(View rootView) {
        // Views not in the layout come back null; adapters must allow a missing stop button, which
        // PlayerRootAdapter checks.
        playerView = rootView;
        playerRecordingName = (TextView) rootView.findViewById(R.id.audio_description);
        playerPlayButton = (ImageButton) rootView.findViewById(R.id.play_button);
        playerPauseButton = (ImageButton) rootView.findViewById(R.id.pause_button);
        playerStopButton = (ImageButton) rootView.findViewById(R.id.stop_button);
        // The seekbar, play and pause buttons are used without null checks, so every player layout
        // must contain them.
        playerSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        playerDurationTime = (TextView) rootView.findViewById(R.id.duration);

        // No animation runs until one is assigned elsewhere; this field is not final so it can be
        // replaced.
        animation = null;
    }

}
