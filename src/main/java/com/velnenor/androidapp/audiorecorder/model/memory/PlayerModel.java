/*
 * Keeps the current PlayerInfo in memory, starting from a default instance rather than null.
 * setPlayerInfo replaces it and raises a change notification; reads do not notify.
 */
package com.velnenor.androidapp.audiorecorder.model.memory;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.common.model.Model;
import com.velnenor.androidapp.common.model.ModelManager;

public class PlayerModel extends Model {
    public static final String MODEL_NAME = "player";

    private PlayerInfo mPlayerInfo = new PlayerInfo();

    public PlayerModel(ModelManager modelManager) {
        super(modelManager);
    }

    @Override
    public void onCreateModel() {

    }

    @Override
    public void onDeleteModel() {

    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }

    public PlayerInfo getPlayerInfo() {
        return mPlayerInfo;
    }

    public void setPlayerInfo(PlayerInfo playerInfo) {
        mPlayerInfo = playerInfo;
        addNotifyChange();
    }

    public boolean isPlayingEntry(Entry entry) {
        // Calls equals on the argument, so a null entry throws NullPointerException.
        return entry.equals(mPlayerInfo.getEntry());
    }

}
