/*
 * Command that resumes a paused recording when executed against AudioRecorderService, by calling
 * the service's resume method. Like the pause command, it carries no state.
 */
package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import android.os.Parcel;
import android.os.Parcelable;

public class ResumeCommand extends AudioRecorderCommand {

    @Override
    protected void executeCommand(AudioRecorderService context) {
        context.resume();
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ResumeCommand> CREATOR
            = new Parcelable.Creator<ResumeCommand>() {
        public ResumeCommand createFromParcel(Parcel in) {
            return new ResumeCommand(in);
        }

        public ResumeCommand[] newArray(int size) {
            return new ResumeCommand[size];
        }
    };

    /**
     * Ignores the parcel because the inherited writeToParcel writes nothing into it.
     */
    protected ResumeCommand(Parcel in) {
    }

    public ResumeCommand() {

    }
}
