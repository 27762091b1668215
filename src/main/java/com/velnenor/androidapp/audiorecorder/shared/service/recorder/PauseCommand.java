/*
 * Command that pauses the current recording when executed against AudioRecorderService, by calling
 * the service's pause method. It carries no data, so parceling writes and reads nothing.
 */
package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import android.os.Parcel;
import android.os.Parcelable;

public class PauseCommand extends AudioRecorderCommand {

    @Override
    protected void executeCommand(AudioRecorderService context) {
        context.pause();
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PauseCommand> CREATOR
            = new Parcelable.Creator<PauseCommand>() {
        public PauseCommand createFromParcel(Parcel in) {
            return new PauseCommand(in);
        }

        public PauseCommand[] newArray(int size) {
            return new PauseCommand[size];
        }
    };

    /**
     * Reads nothing, matching the empty inherited writeToParcel.
     */
    protected PauseCommand(Parcel in) {
    }

    public PauseCommand() {

    }

}
