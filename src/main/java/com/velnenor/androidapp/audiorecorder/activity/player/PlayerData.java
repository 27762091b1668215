package com.velnenor.androidapp.audiorecorder.activity.player;

import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

/**
 * PlayerData is used to transfer MediaPlayer data from
 * {@link com.velnenor.androidapp.audiorecorder.activity.player.PlayerRootLoader} to
 * {@link PlayerRootAdapter}.
 */
public class PlayerData {
    /**
     * The status of the player.
     */
    public PlayerStatus status;

    /**
     * The entry currently loaded in the player.
     */
    public Entry entry;

    /**
     * The unfinished operation on the entry, if any.
     */
    public Operation operation;

    /**
     * Type of the player.
     */
    public PlayerType playerType;
}
