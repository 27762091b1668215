package com.velnenor.androidapp.audiorecorder.service.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link MediaPlayerCommand} implementation that makes {@link MediaPlayerService} pause the
 * playback of a file.
 */
public class PauseCommand extends MediaPlayerCommand {

    /**
     * Required for the command to be rebuilt from the Intent that carries it.
     */
    public static final Parcelable.Creator<PauseCommand> CREATOR = new Parcelable.Creator<PauseCommand>() {
        public PauseCommand createFromParcel(Parcel in) {
            return new PauseCommand(in);
        }

        public PauseCommand[] newArray(int size) {
            return new PauseCommand[size];
        }
    };

    /**
     * Class constructor.
     */
    public PauseCommand() {
        super();
    }

    @Override
    protected void executeCommand(MediaPlayerService service) {
        service.pause();
    }

    /**
     * No fields are written to or read from the parcel, so reading consumes nothing.
     */
    protected PauseCommand(Parcel in) {
        // Nothing here, everything is statically set.
    }
}
