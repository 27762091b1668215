/*
 * Asks the recorder service to stop recording. The command adds no fields, so it has nothing of
 * its own to store in a Parcel.
 */
package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Command used to stop recording on the Audio Recorder service.
 */
public class StopCommand extends AudioRecorderCommand {

    public StopCommand() {
        // ignore
    }

    @Override
    protected void executeCommand(AudioRecorderService service) {
        service.stop();
    }

    /**
     * Nothing is read here because this class writes no extra data.
     */
    protected StopCommand(Parcel in) {
        // ignore
    }

    public static final Parcelable.Creator<StopCommand> CREATOR = new Parcelable.Creator<StopCommand>() {

        public StopCommand createFromParcel(Parcel in) {
            return new StopCommand(in);
        }

        public StopCommand[] newArray(int size) {
            return new StopCommand[size];
        }
    };
}
