package com.velnenor.androidapp.audiorecorder.service.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link MediaPlayerCommand} implementation that makes {@link MediaPlayerService} stop the
 * playback of the current media being played.
 */
public class StopCommand extends MediaPlayerCommand {

    /**
     * Required for the command to be rebuilt from the Intent that carries it.
     */
    public static final Parcelable.Creator<StopCommand> CREATOR = new Parcelable.Creator<StopCommand>() {
        public StopCommand createFromParcel(Parcel in) {
            return new StopCommand(in);
        }

        public StopCommand[] newArray(int size) {
            return new StopCommand[size];
        }
    };

    /**
     * Class constructor.
     */
    public StopCommand() {
        super();
    }

    @Override
    protected void executeCommand(MediaPlayerService service) {
        service.stop();
    }

    /**
     * No fields are written to or read from the parcel, so reading consumes nothing.
     */
    protected StopCommand(Parcel in) {
        // Nothing here, everything is statically set.
    }
}
