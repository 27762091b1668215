package com.velnenor.androidapp.audiorecorder.model.resource;

/**
 * Type of player.
 */
public enum PlayerType {
    /**
     * Kept in PlayerInfo, where it is part of equality.
     */
    MAIN, CROP
}
