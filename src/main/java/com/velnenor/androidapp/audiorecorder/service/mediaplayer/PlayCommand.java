package com.velnenor.androidapp.audiorecorder.service.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * A {@link MediaPlayerCommand} implementation that makes {@link MediaPlayerService} play a given
 * media, never mind the kind of media.
 */
public class PlayCommand extends MediaPlayerCommand {

    /**
     * Creator for the {@link Parcelable} implementation, mandatory for the new instance of a
     * class implementing {@link Parcelable} to be created.
     *
     * @see Parcelable
     */
    public static final Parcelable.Creator<PlayCommand> CREATOR = new Parcelable.Creator<PlayCommand>() {
        public PlayCommand createFromParcel(Parcel in) {
            return new PlayCommand(in);
        }

        public PlayCommand[] newArray(int size) {
            return new PlayCommand[size];
        }
    };

    private final Entry mAudio;
    private final int mStart;
    private final int mFinish;
    /**
     * Not final, unlike the other fields, but it is assigned only in the constructors.
     */
    private PlayerType mPlayerType;

    /**
     * Class constructor to start the play of an {@link Entry} from the beginning.
     * 
     * @param playerType The {@link PlayerType} representing the scene of the expected visible state
     *            of the player.
     */
    public PlayCommand(final Entry audio, final PlayerType playerType) {
        // A finish of -1 is passed on as is; only the controller gives it meaning.
        this(audio, 0, -1, playerType);
    }

    /**
     * Class constructor to start the play of an {@link Entry} from the specified position.
     *
     * @param start The initial position when starting the audio.
     * @param finish The final position of the audio.
     * @param playerType The {@link PlayerType} representing the scene of the expected visible state
     *            of the player.
     */
    public PlayCommand(final Entry audio, int start, final int finish, final PlayerType playerType) {
        super();
        mAudio = audio;
        mStart = start;
        mFinish = finish;
        mPlayerType = playerType;
    }

    @Override
    protected void executeCommand(MediaPlayerService service) {
        service.play(mAudio, mStart, mFinish, mPlayerType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor; reordering one
        // side corrupts every field after it.
        dest.writeParcelable(mAudio, flags);
        dest.writeInt(mStart);
        dest.writeInt(mFinish);
        // PlayerType is written as a Serializable, so it must stay Serializable.
        dest.writeSerializable(mPlayerType);
    }

    protected PlayCommand(Parcel in) {
        // Entry's class loader is needed because the framework loader cannot resolve app classes.
        mAudio = in.readParcelable(Entry.class.getClassLoader());
        mStart = in.readInt();
        mFinish = in.readInt();
        mPlayerType = (PlayerType) in.readSerializable();
    }
}
