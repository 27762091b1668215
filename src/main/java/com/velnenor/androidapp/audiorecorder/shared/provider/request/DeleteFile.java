/*
 * Deletes one entry through its provider and records the outcome in an Operation built at
 * construction, and execute returns whether the delete succeeded. Network requirements are checked
 * first, then the provider deletes the file and RequestOperations is told the entry's URI was
 * removed. Authentication failures give a provider-unavailable message, and other provider
 * failures set a delete error only while the account is logged in.
 */
package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestOperations;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderAuthenticationException;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

/**
 * Deletes a file using the specified File.
 */
public class DeleteFile extends ProviderRequest {
    private final Entry mEntry;
    private final Operation mOperation;

    public DeleteFile(Provider provider, Entry entry) {
        super(provider);
        mEntry = entry;
        mOperation = Operation.fromEntry(OperationType.DELETE_FILE, mEntry);
        // Tags the operation with this request's id and the entry's provider type before execute
        // runs.
        mOperation.setRequestId(getId());
        mOperation.setProviderType(mEntry.getProviderType());
    }

    @Override
    protected boolean execute() {
        Thread.currentThread().setName(getClass().getSimpleName());
        RequestOperations operations = getRequestOperations();
        boolean success = false;
        try {
            operations.checkNetworkRequirements(getProviderType());
            getProviderInterface().deleteFile(mEntry);
            // Reached only if deleteFile returned without throwing, so the URI is reported removed
            // only after the provider deletion succeeded.
            operations.onEntryDeleted(mEntry.getUri());
            mOperation.setMessage(OperationMessage.FILE_DELETED);
            mOperation.addParameter("entry_name", mEntry.getSimpleName());
            success = true;

        } catch (ProviderAuthenticationException e) {
            mOperation.setMessage(OperationMessage.PROVIDER_UNAVAILABLE);
        } catch (ProviderException e) {
            // Any other provider failure sets an error message only if the account is LOGGED;
            // otherwise no message is set here.
            if (operations.getProviderState(getProviderType()) == Account.AccountState.LOGGED) {
                mOperation.setMessage(OperationMessage.ERROR_ON_DELETE_FILE);
                mOperation.addParameter("entry_name", mEntry.getSimpleName());
            }
        }
        // Stamped on every path, success or failure, because both catch blocks fall through to
        // this line.
        mOperation.setTimestamp(System.currentTimeMillis());
        return success;
    }

    @Override
    public Operation getOperation() {
        return mOperation;
    }
}
