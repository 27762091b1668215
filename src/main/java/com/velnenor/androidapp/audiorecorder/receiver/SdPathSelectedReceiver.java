package com.velnenor.androidapp.audiorecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.model.memory.PendingMoveModel;
import com.velnenor.androidapp.audiorecorder.provider.MobileProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.common.command.AsyncCommand;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.util.List;

/**
 * Receiver notified when an SD card path has been selected; it stores the selected location
 * and moves the pending entries to the SD card.
 */
public class SdPathSelectedReceiver extends BroadcastReceiver {

    private static final String ACTION = "com.velnenor.androidapp.audiorecorder.action.SDPATH_SELECTED";

    /**
     * Request id used for operations that are not bound to a request.
     */
    public static final int NO_REQUEST_ID = -1;

    private boolean mRegistered = false;

    private String mPath;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored in a field so the background command can read it later; a null extra is saved as
        // is.
        mPath = intent.getStringExtra("extra_sdcard_path");

        CheckStorageState checkPath = new CheckStorageState(context);
        // The check runs asynchronously; the pending entries are moved by it once the card is
        // known to be available.
        checkPath.start();
    }

    /**
     * Saves the selected SD location and moves the pending entries if the card is available,
     * otherwise records a low-space error
     * when the card reports no free space and returns to the previous storage location.
     */
    private class CheckStorageState extends AsyncCommand {

        /**
         * Creates a new {@link com.velnenor.androidapp.common.command.AsyncCommand}
         *
         * @param context used to perform the operation
         */
        public CheckStorageState(Context context) {
            super(context, null);
        }

        @Override
        protected boolean execute() {
            AuReModel model = AuReApp.getModel();
            SettingsModel settingsModel = model.getSettingsModel();
            ProviderType type = ProviderType.SDCARD;
            MobileProvider provider = AuReApp.getProviderManager().getProvider(type);

            if (provider.getState() == StorageState.AVAILABLE){ //if the SD card is available
                settingsModel.setLocationFileStorage(type); //set the id_provider as sd_card
                settingsModel.setExternalFileLocation(mPath); //save the path of the sd_card

                PendingMoveModel pendingMoveModel = model.getPendingMoveModel();
                List<Entry> entries = pendingMoveModel.getEntries();

                AuReApp.getProviderManager().moveFile(entries, type);

                // The pending list is cleared right after the move is requested, so the same
                // entries are never moved twice on a repeated broadcast.
                pendingMoveModel.deleteAll();

            } else { //if the SD card is not available
                // A request of zero bytes only fails when the card reports no free space at all.
                boolean hasFreeSpace = provider.getDiskSpaceInfo().hasFreeSpace(0L);

                if (!hasFreeSpace) {
                    //if there is no space in the sd_card create an empty entry to insert a low space
                    // operation inside the operationTable
                    Entry entry = new Entry();
                    entry.setProviderType(type);
                    Operation operation = new Operation();
                    operation.setOperationType(OperationType.SAVE_FILE);
                    // The error comes from a broadcast rather than a user request, so it carries
                    // the shared no-request id.
                    operation.setRequestId(SdPathSelectedReceiver.NO_REQUEST_ID);
                    operation.setMessage(OperationMessage.LOW_SPACE);
                    operation.setOperationStatus(OperationStatus.ERROR);
                    operation.setProviderType(type);
                    // The entry is new and never saved, so the operation gets whatever URI a fresh
                    // entry carries.
                    operation.setUri(entry.getUri());

                    model.getOperationModel().insert(operation);
                }

                settingsModel.updateToPreviousFileStorageLocation(); //update the id_provider to the
                                                                     // previous storage location
            }
            return true;
        }
    }

    /**
     * Register this receiver to receive intents described in class.
     *
     * @param context Context to be used when registerReceiver
     */
    public void register(Context context) {
        // The flag makes repeated register calls harmless; registering the same receiver twice is
        // avoided.
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter(ACTION);
            // From Android 13 a dynamically registered receiver must state whether it is exported;
            // this one only accepts broadcasts from the app itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
            mRegistered = true;
        }
    }

    /**
     * Unregister this receiver.
     *
     * @param context Context to be used when unregisterReceiver
     */
    public void unregister(Context context) {
        // Unregistering a receiver that is not registered throws, so the flag guards the call.
        if (mRegistered) {
            context.unregisterReceiver(this);
            mRegistered = false;
        }
    }
}
