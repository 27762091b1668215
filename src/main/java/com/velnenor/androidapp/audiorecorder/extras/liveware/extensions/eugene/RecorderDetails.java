/*
 * Plain data holder with five public mutable fields for an entry, recorder and player state, an
 * operation and a selected entry; it has no logic and no defaults beyond null.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import com.velnenor.androidapp.audiorecorder.model.memory.PlayerInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;

public class RecorderDetails {
    public Entry entry;
    public RecorderInfo recorderInfo;
    public Operation operation;
    public PlayerInfo playerInfo;
    public Entry selectedEntry;
}
