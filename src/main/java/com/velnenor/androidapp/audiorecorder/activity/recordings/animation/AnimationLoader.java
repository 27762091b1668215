/*
 * Loads the current PlayerInfo from the player model and reloads it whenever the player model's
 * URI is notified through the content resolver.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.animation;

import android.content.Context;
import android.database.ContentObserver;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerInfo;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

public class AnimationLoader extends SupportDataLoader<PlayerInfo> {

    public AnimationLoader(Context context) {
        super(context);
    }

    @Override
    protected PlayerInfo loadData() {
        return AuReApp.getModel().getPlayerModel().getPlayerInfo();
    }

    @Override
    protected void registerContentObserver(PlayerInfo data,
            ContentObserver contentObserver) {
        // notifyForDescendants is false, so only notifications on that exact URI trigger a reload;
        // the observer is registered on the application context's resolver.
        getContext().getApplicationContext().getContentResolver()
                .registerContentObserver(AuReApp.getModel().getPlayerModel().getUri(), false, contentObserver);
    }

    @Override
    public void release(PlayerInfo data) {
        // Nothing to release.
    }

}
