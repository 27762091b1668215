/*
 * Re-runs the stored operation for one entry. execute looks up the operations recorded for the
 * entry's URI, takes the first row, and dispatches it by type to the matching MobileProvider
 * method. The provider is chosen from the stored operation's provider type, while the entry's own
 * provider type supplies the move target. Stored parameters supply the crop bounds and the new
 * name.
 */
package com.velnenor.androidapp.audiorecorder.provider.request;

import android.database.Cursor;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.OperationModel;
import com.velnenor.androidapp.audiorecorder.provider.MobileProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.RenameFile;

import java.util.HashMap;

public class RetryOperation extends ProviderRequest {

    private Entry mEntry;

    public RetryOperation(Provider provider, Entry entry) {
        super(provider);
        this.mEntry = entry;
    }

    @Override
    protected boolean execute() {

        // Without an entry there is nothing to look up, so the request reports failure.
        if (mEntry == null) {
            return false;
        }

        boolean result = false;
        OperationModel operationModel = AuReApp.getModel().getOperationModel();
        Cursor operations = operationModel.getOperations(mEntry.getUri());
        try {
            // Only the first stored operation is retried. The result is true whenever a row
            // exists, even if its type has no case below.
            if (operations != null && operations.moveToFirst()) {
                Operation currentOperation = operationModel.fromCursor(operations);
                MobileProvider provider = AuReApp
                        .getProviderManager()
                        .getProvider(
                                currentOperation.getProviderType());
                fromOperation(provider, currentOperation, mEntry);
                result = true;
            }
        } finally {
            if (operations != null) {
                operations.close();
            }
        }
        return result;
    }

    private void fromOperation(MobileProvider provider, Operation currentOperation, Entry entry) {
        OperationType type = currentOperation.getOperationType();
        HashMap<String, Object> parameters = currentOperation.getParameters();
        switch (type) {
            case NORMALIZE:
                provider.normalize(entry);
                break;
            case CROP_FILE:
                // The parameters map must hold Double values under "start" and "end"; any other
                // type fails the cast.
                Double start = (Double) parameters.get("start");
                Double end = (Double) parameters.get("end");
                provider.crop(entry, start, end);
                break;
            case DELETE_FILE:
                provider.delete(entry);
                break;
            case MOVE_FILE:
                // The move target is the entry's own provider, which can differ from the provider
                // recorded on the operation.
                MobileProvider target = AuReApp.getProviderManager().getProvider(entry.getProviderType());
                provider.move(target, entry);
                break;
            case WIND_FILTER:
                provider.applyFilter(entry);
                break;
            case RENAME_FILE:
                String name = (String) parameters.get(RenameFile.NAME_PARAM);
                provider.rename(entry, name);
                break;
            // Operation types with no case here do nothing.
            default:
                break;
        }
    }
}
