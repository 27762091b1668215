package com.velnenor.androidapp.audiorecorder.shared.provider;

import android.database.Cursor;

import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

import java.util.List;

/**
 * Callbacks and lookups from the requests to shared app state, such as entries, network checks and
 * free space.
 */
public interface RequestOperations {

    /**
     * Get a cursor with a list of entries.
     * @param providerType Provider type used as filter on query.
     * @return A Cursor with a list of entries.
     */
    Cursor getEntries(ProviderType providerType);

    /**
     * Check if a file exists on  device storage.
     * @param path The file path.
     * @return True if the file exist, false otherwise.
     */
    boolean fileExists(String path);

    /**
     * Create an entry from the cursor.
     * @param cursor The cursor with data.
     * @return The Entry created.
     */
    Entry toEntry(Cursor cursor);

    /**
     * Create an entry from a OnRecord entry using the data from the entry passed.
     * @param entry A OnRecord entry with new data to be set in resulted entry.
     * @return A new OnRecord entry.
     */
    Entry createEditingEntry(Entry entry);

    /**
     * Get the entry representing the file currently being recorded.
     * @return On record entry or null if there is no recorded file yet.
     */
    Entry getEntryOnRecord();

    /**
     * Called when unauth from a provider occurs.
     * @param providerType The provider type that was unauth.
     */
    void onUnauth(ProviderType providerType);

    /**
     * Called when a request will be started.
     * @param operation The operation of the request being started.
     */
    void onStartRequest(Operation operation);

    /**
     * Called when all providers finish the saveFile request.
     * @param entry The entry with the info about the origin of the file ant its latest updated.
     */
    void onSaveFinished(Entry entry);

    /**
     * Called when an entry is created.
     * @param entry An Entry.
     */
    void onEntryCreated(Entry entry);

    /**
     * Called when an entry is updated.
     * @param oldEntry An Entry before update.
     * @param newEntry An Entry after update.
     */
    void onEntryUpdated(Entry oldEntry, Entry newEntry);

    /**
     * Called when an entry is deleted.
     * @param path The file path.
     */
    void onEntryDeleted(String path);

    /**
     * Get a list of entries in process to save or move.
     * @return list of entries.
     */
    List<String> getRunningOperationsUris();

    /**
     * Get providers states from all providers on the system.
     * @param providerType The providerType.
     * @return Account with the current state.
     */
    Account.AccountState getProviderState(ProviderType providerType);

    /**
     * Check network connection and RoamingPolicy to decide if the transference can occur.
     * @param providerType Provider type that the requester needs to transfer files.
     * @throws ProviderException with NO_NETWORK_CONNECTION or SETTING_DONT_ALLOW_ROAMING value.
     */
    void checkNetworkRequirements(ProviderType providerType) throws ProviderException;

    /**
     * Verify if there is free space available on the size in parameter.
     * @param entry The entry of the file to map divergences.
     * @return true if the system has space.
     * @throws NoFreeSpaceAvailableException if there is no space available.
     */
    boolean hasFreeSpace(Entry entry) throws ProviderException;
}
