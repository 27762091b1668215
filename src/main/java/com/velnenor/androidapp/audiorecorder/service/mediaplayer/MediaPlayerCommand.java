/*
 * Base for player commands delivered by intent to MediaPlayerService, where each subclass performs
 * its own action on the service.
 */
package com.velnenor.androidapp.audiorecorder.service.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.velnenor.androidapp.common.command.IntentCommand;

/**
 * Base class for the player commands.
 */
public abstract class MediaPlayerCommand extends IntentCommand
{
    @Override
    protected Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    @Override
    protected void execute(Context context) {
        // The context passed in must be the MediaPlayerService itself; any other context fails
        // this cast.
        executeCommand((MediaPlayerService)context);
    }

    protected abstract void executeCommand(MediaPlayerService mediaPlayerService);

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
