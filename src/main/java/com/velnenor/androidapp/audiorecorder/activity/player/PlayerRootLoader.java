/*
 * Builds a fresh PlayerData from the player model's current status and entry on each load, and
 * triggers a reload whenever the player content URI is notified. Nothing is held open, so
 * releasing cached data has nothing to free.
 */
package com.velnenor.androidapp.audiorecorder.activity.player;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerInfo;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

/**
 * Class for loading the MediaPlayer information.
 */
public class PlayerRootLoader extends SupportDataLoader<PlayerData> {

    /**
     * Initiates the data loader for the Player.
     *
     * @param context for loading resources.
     */
    public PlayerRootLoader(Context context) {
        super(context);
    }

    @Override
    protected PlayerData loadData() {
        // Renames the worker thread after the concrete loader class, which identifies it in thread
        // dumps.
        Thread.currentThread().setName(getClass().getName());
        PlayerData data = new PlayerData();

        // The status and entry are both read from the same PlayerInfo instance.
        PlayerInfo info = AuReApp.getModel().getPlayerModel().getPlayerInfo();
        data.status = info.getStatus();
        data.entry = info.getEntry();

        return data;
    }

    @Override
    protected void registerContentObserver(PlayerData data, ContentObserver observer) {
        // The application context is used so registering the observer does not hold on to a
        // shorter-lived context.
        Context ctx = getContext().getApplicationContext();
        ContentResolver resolver = ctx.getContentResolver();

        Uri playerUri = AuReApp.getModel().getPlayerModel().getUri();
        // Only changes notified on exactly the player URI reload this data, not changes on its
        // descendants.
        resolver.registerContentObserver(playerUri, false, observer);
    }

    /**
     * No cursor or other resource is kept in PlayerData, so there is nothing to release.
     */
    @Override
    public void release(PlayerData cachedData) {
        // Do nothing
    }

}
