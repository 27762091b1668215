/*
 * Plain constants with no data or logic. The ordinal follows declaration order, so inserting a
 * constant in the middle shifts the ordinal of every constant after it.
 */
package com.velnenor.androidapp.audiorecorder.shared.model.resource;

/**
 * Lists the states of the media player, as kept in the player model.
 */
public enum PlayerStatus {

    /**
     * A file was chosen and the player is being set up.
     */
    INITIALIZING,

    /**
     * The player is opening the data source, which for remote files means a network connection.
     */
    CONNECTING,

    /**
     * The data source is ready and playback can start.
     */
    PREPARED,

    PLAYING,

    PAUSED,

    /**
     * Playback reached the end or was stopped and the player is being released.
     */
    FINALIZING,

    /**
     * Nothing is playing; the state a player rests in.
     */
    STOPPED,

    ERROR
    ;
}
