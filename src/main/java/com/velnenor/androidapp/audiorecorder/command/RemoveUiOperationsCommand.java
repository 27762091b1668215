package com.velnenor.androidapp.audiorecorder.command;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.common.command.AsyncCommand;

/**
 * Command to remove UI operations.
 */
public class RemoveUiOperationsCommand extends AsyncCommand {

    /**
     * Construct the {@code RemoveUiOperationsCommand}.
     * @param context The {@link Context}.
     * @param callback A {@link AsyncCommand.CommandListener} which will be notified when
     * this command has finished.
     */
    public RemoveUiOperationsCommand(Context context, AsyncCommand.CommandListener callback) {
        super(context, callback);
    }

    @Override
    protected boolean execute() {
        // Runs on the AsyncCommand worker. It always returns true, so the callback is told the
        // command succeeded.
        AuReApp.getModel().getOperationModel().removeUiOperations();
        return true;
    }
}
