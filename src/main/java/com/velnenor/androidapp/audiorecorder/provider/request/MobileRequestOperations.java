/*
 * Implements the callbacks that provider requests use to reach the app's models and players. Entry
 * bookkeeping goes to the entry model, while player, recorder, account, settings and operation
 * state are read through AuReApp.getModel(). Deletions and request starts stop playback when they
 * touch the playing entry. Loss of authentication marks the account, stops a recording on that
 * provider and switches storage to the public location. Free-space checks and names for edited
 * copies are worked out here from provider and model data, with the entry model captured once in
 * the constructor.
 */
package com.velnenor.androidapp.audiorecorder.provider.request;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.model.AccountModel;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.EntryModel;
import com.velnenor.androidapp.audiorecorder.model.OperationModel;
import com.velnenor.androidapp.audiorecorder.network.NetworkStatus;
import com.velnenor.androidapp.audiorecorder.provider.MobileProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestOperations;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MobileRequestOperations implements RequestOperations {

    private final NetworkStatus mNetworkStatus;

    private final EntryModel mEntryModel;

    public MobileRequestOperations(Context context) {
        // Network state is only consulted by checkNetworkRequirements.
        mNetworkStatus = new NetworkStatus(context);
        mEntryModel = AuReApp.getModel().getEntryModel();
    }

    @Override
    public boolean fileExists(String uri) {
        return mEntryModel.hasEntry(uri);
    }

    @Override
    public void checkNetworkRequirements(ProviderType providerType) throws ProviderException {
        // The type comes from the provider the manager returns for the requested type; only
        // non-local providers need a network.
        ProviderType type =
                AuReApp.getProviderManager().getProvider(providerType).getProviderType();
        if (!type.isLocal() &&
                !mNetworkStatus.isNetworkAvailable()) {
            throw new ProviderException("Network unavailable");
        }
    }

    @Override
    public void onEntryDeleted(String uri) {
        mEntryModel.delete(uri);
        Entry entry = AuReApp.getModel().getPlayerModel().getPlayerInfo().getEntry();
        // TextUtils.equals also copes with a null URI on the playing entry.
        if (entry != null && TextUtils.equals(entry.getUri(), uri)) {
            //The entry currently playing is deleted, we must stop the player
            AuReApp.getMediaPlayerAPI().stop();
        }
    }

    @Override
    public void onEntryUpdated(Entry oldEntry, Entry newEntry) {
        boolean oldHasEntry = mEntryModel.getEntry(oldEntry.getUri()) != null;
        boolean newHasEntry = mEntryModel.getEntry(newEntry.getUri()) != null;
        // The update applies only when the old URI is known and the new URI is not yet present, so
        // an entry already under the new URI is never overwritten. If the old one is missing
        // nothing changes.
        if (oldHasEntry && !newHasEntry) {
            mEntryModel.update(oldEntry, newEntry);
        }
    }

    @Override
    public void onEntryCreated(Entry entry) {
        mEntryModel.insert(entry);
    }

    @Override
    public Cursor getEntries(ProviderType providerType) {
        return mEntryModel.getEntries(providerType);
    }

    @Override
    public Entry toEntry(Cursor data) {
        return mEntryModel.fromCursor(data);
    }

    @Override
    public Entry getEntryOnRecord() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo().getEntry();
    }

    @Override
    public void onUnauth(ProviderType providerType) {
        AuReModel model = AuReApp.getModel();
        AccountModel accountModel = model.getAccountModel();

        Entry recordingEntry = model.getRecorderModel().getRecorderInfo().getEntry();
        Account account = accountModel.getAccount(providerType);
        if (account != null) {
            // The account is stored back as UNAUTHENTICATED and posted on the default EventBus;
            // with no account for the type nothing is posted.
            account.setState(Account.AccountState.UNAUTHENTICATED);
            accountModel.insert(account);
            EventBus.getDefault().post(account);
        }

        // If we are unauthenticated then if we are recording we must stop it
        if (recordingEntry != null && recordingEntry.getProviderType() == providerType) {
            AuReApp.getAudioRecorderAPI().stop();
        }

        // Storage falls back to PUBLIC on every call, even when no account existed or nothing was
        // recording.
        model.getSettingsModel().setLocationFileStorage(ProviderType.PUBLIC);
    }

    @Override
    public void onSaveFinished(Entry entry) {
        //Not used in this implementation
    }

    @Override
    public void onStartRequest(Operation request) {
        Entry playing = AuReApp.getModel().getPlayerModel().getPlayerInfo().getEntry();
        String playingUri = playing != null ? playing.getUri() : null;
        // The player is stopped only when the request's URI matches the playing entry's URI; a
        // null request never stops it.
        if (request != null && TextUtils.equals(request.getUri(), playingUri)) {
            //The entry currently playing will be edited,
            //we must stop the player to allow the operation
            AuReApp.getMediaPlayerAPI().stop();
        }
    }

    @Override
    public List<String> getRunningOperationsUris() {
        OperationModel operationModel = AuReApp.getModel().getOperationModel();
        List<String> uris = new ArrayList<>();
        Cursor operations = operationModel.getCurrentOperations();
        try {
            // Operations without a returned URI are skipped, and the cursor is closed even if
            // mapping a row throws.
            while (operations != null && operations.moveToNext()) {
                Operation operation = operationModel.fromCursor(operations);
                String returnedUri = operation.getReturnedUri();
                if (returnedUri != null) {
                    uris.add(returnedUri);
                }
            }
        } finally {
            if (operations != null) {
                operations.close();
            }
        }
        return uris;
    }

    @Override
    public boolean hasFreeSpace(Entry entry) {
        MobileProvider provider = AuReApp.getProviderManager().getProvider(entry.getProviderType());
        ProviderInterface providerInterface = provider.getProviderInterface();
        boolean result = false;
        try {
            DiskSpaceInfo info = providerInterface.getDiskSpaceInfo();
            long size = providerInterface.getFileSize(entry);
            // The file must fit, strictly, in free space minus the reserve. With 500 MiB free and
            // a 100 MiB minimum, a 399 MiB file passes and a 400 MiB file does not. Any
            // ProviderException from either lookup gives false.
            if (size < info.getFreeSpace() - info.getMinFreeSpace()) {
                result = true;
            }
        } catch (ProviderException e) {
            result = false;
        }
        return result;
    }

    @Override
    public Entry createEditingEntry(Entry entry) {
        // Works on a copy so the given entry keeps its name.
        Entry parsedEntry = entry.copy();
        boolean exists = true;
        int samples = 1;
        // Tries counters 1, 2, 3 and so on in a name formatted from the simple name, the counter
        // and the container. It stops at the first name whose simple name the entry model does not
        // hold, so the loop ends only when a free name is found.
        while (exists) {
            parsedEntry.setName(AuReApp.getResourceManager().getString(
                    R.string.AURE_EDITED_FILE_NAME_SUFIX,
                    entry.getSimpleName(), String.valueOf(samples),
                    entry.getFormat().container()));
            exists = AuReApp.getModel().getEntryModel()
                    .hasEntry(parsedEntry.getSimpleName());
            samples++;
        }
        return parsedEntry;
    }

    @Override
    public Account.AccountState getProviderState(ProviderType type) {
        Account account = AuReApp.getModel().getAccountModel()
                .getAccount(type);
        // No stored account yields NOT_SET rather than null.
        return account == null ? Account.AccountState.NOT_SET : account.getState();
    }

}
