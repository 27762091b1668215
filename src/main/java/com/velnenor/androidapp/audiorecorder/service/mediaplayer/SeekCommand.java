package com.velnenor.androidapp.audiorecorder.service.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link MediaPlayerCommand} implementation that makes {@link MediaPlayerService} skip the
 * playback of the current media being played to a given position.
 */
public class SeekCommand extends MediaPlayerCommand {

    /**
     * Creator for the {@link Parcelable} implementation, mandatory for the new instance of a
     * class implementing {@link Parcelable} to be created.
     * 
     * @see Parcelable
     */
    public static final Parcelable.Creator<SeekCommand> CREATOR = new Parcelable.Creator<SeekCommand>() {
        // Rebuilds the command through the protected Parcel constructor.
        public SeekCommand createFromParcel(Parcel in) {
            return new SeekCommand(in);
        }

        public SeekCommand[] newArray(int size) {
            return new SeekCommand[size];
        }
    };

    private final int mProgress;

    /**
     * Class constructor specifying the position the playback will be moved to.
     *
     * @param progress The position from the begin of the file a person wants to skip(seek).
     */
    public SeekCommand(int progress) {
        this.mProgress = progress;
    }

    @Override
    protected void executeCommand(MediaPlayerService service) {
        service.seek(mProgress);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data is written before the progress value.
        super.writeToParcel(dest, flags);
        dest.writeInt(mProgress);
    }

    protected SeekCommand(Parcel in) {
        // Unlike writeToParcel, this reads no superclass data before the progress value, so the
        // two sides must be kept consistent.
        mProgress = in.readInt();
    }
}
