package com.velnenor.androidapp.audiorecorder.command;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.common.command.CommandQueue;

/**
 * Command to remove finished operations.
 */
public class RemoveFinishedOperationsCommand implements CommandQueue.Command {

    private final long mTimestamp;

    /**
     * Construct the {@link RemoveFinishedOperationsCommand}.
     * Removes finished operations relative to the provided timestamp.
     * @param timestamp The reference timestamp.
     */
    public RemoveFinishedOperationsCommand(long timestamp) {
        mTimestamp = timestamp;
    }

    @Override
    public boolean run() {
        // Which operations count as finished relative to mTimestamp is decided by the operation
        // model.
        AuReApp.getModel().getOperationModel().removeFinishedOperations(mTimestamp);
        // Always reports success; onFinish has nothing to handle.
        return true;
    }

    @Override
    public void onFinish(boolean success) {
        //do nothing
    }

}
