/*
 * Base for recorder commands. Each command is addressed by intent to AudioRecorderService, and
 * when it executes there it hands the service to the subclass's executeCommand.
 */
package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.velnenor.androidapp.common.command.IntentCommand;

public abstract class AudioRecorderCommand extends IntentCommand {

    /**
     * Writes nothing, so a subclass's fields do not survive parceling.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // ignore
    }

    @Override
    protected Intent createIntent(Context context) {
        return new Intent(context, AudioRecorderService.class);
    }

    @Override
    protected void execute(Context context) {
        executeCommand((AudioRecorderService) context);
    }

    protected abstract void executeCommand(AudioRecorderService context);

}
