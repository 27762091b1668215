/*
 * Reconciles the entries on record for one storage provider with the files that provider lists,
 * reads audio metadata for files not yet on record, and reports creations and deletions through
 * RequestOperations. execute fixes the order: the provider listing fills a list, sync strips out
 * everything already on record and queues records that are no longer listed for deletion, and
 * retrieveData analyses what remains. Entries that went through recovery collect in
 * mUpdatedEntries and are analysed a second time. flush is the only place results are forwarded,
 * and it empties the lists it is given.
 */
package com.velnenor.androidapp.audiorecorder.shared.provider.request;

import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfoFactory;
import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.media.recover.Recover;
import com.velnenor.androidapp.audiorecorder.shared.media.recover.RecoverFactory;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestOperations;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderAuthenticationException;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SyncFolder extends ProviderRequest {

    /**
     * Separates the provider type name from the file name in the running-operation URIs parsed by
     * fromUri.
     */
    public static final String URI_SEPARATOR = "://";

    /**
     * Holds entries that recoverFile ran a recovery on, so execute can give them a second metadata
     * pass. It is filled during retrieveData and nothing in this class clears it.
     */
    private final List<Entry> mUpdatedEntries;

    public SyncFolder(Provider providerInterface) {
        super(providerInterface);
        new Entry().setProviderType(providerInterface.getProviderType());
        mUpdatedEntries = new ArrayList<>();
    }

    @Override
    protected boolean execute() {
        Thread.currentThread().setName(getClass().getSimpleName());
        List<Entry> deletedEntries = new ArrayList<>();
        List<String> deletedEntriesUri = new ArrayList<>();
        List<Entry> entriesToUpdate = new ArrayList<>();
        boolean success = false;
        try {
            getRequestOperations().checkNetworkRequirements(getProviderType());
            StorageState state = getProviderInterface().getState();
            // Any other state returns false without touching the provider or the records.
            if (state == StorageState.AVAILABLE || state == StorageState.PENDING) {
                // After sync, deletedEntries holds only the listed files that have no matching
                // record.
                getProviderInterface().listFiles(deletedEntries);
                sync(deletedEntries, deletedEntriesUri);
                retrieveData(deletedEntries);
                // Copying into a separate list lets recoverFile append to mUpdatedEntries during
                // the second pass without changing the list being iterated.
                entriesToUpdate.addAll(mUpdatedEntries);
                retrieveData(entriesToUpdate);
                flush(deletedEntries, deletedEntriesUri);
                // retrieveData catches its own provider failures, so a failed metadata pass still
                // leaves success true.
                success = true;
            }
        } catch (ProviderAuthenticationException e) {
            // An authentication failure is reported for the provider type. Any other provider
            // failure is dropped, and the method returns false.
            getRequestOperations().onUnauth(getProviderType());
        } catch (ProviderException e) {
            /* no-op */
        }
        return success;
    }

    private void removeItem(Entry entry, List<Entry> entries, List<String> removedEntriesUri) {
        // Relies on Entry equality. A record that matches a listed file is removed from the
        // candidates, and a record with no listed match has its URI queued for deletion. Null
        // records are ignored.
        if (entry != null && !entries.remove(entry)) {
            removedEntriesUri.add(entry.getUri());
        }
    }

    private void sync(List<Entry> deletedEntries, List<String> removedEntriesUri) {
        RequestOperations requestOperations = getRequestOperations();
        // The entry returned here is taken out of the candidates, so it is never analysed in this
        // sync.
        Entry entryToIgnore = requestOperations.getEntryOnRecord();
        Cursor entries = requestOperations.getEntries(getProviderType());
        try {
            deletedEntries.remove(entryToIgnore);
            removeOperationEntries(deletedEntries, requestOperations);
            // A null cursor skips reconciliation, so the candidates keep every listed file except
            // the excluded ones.
            while (entries != null && entries.moveToNext()) {
                Entry entry = requestOperations.toEntry(entries);
                removeItem(entry, deletedEntries, removedEntriesUri);
            }
        } finally {
            // The cursor is closed even when toEntry throws.
            if (entries != null) {
                entries.close();
            }
        }
        // Deletions are reported right away, before any metadata is read, and flush empties the
        // URI list.
        flush(null, removedEntriesUri);
    }

    private void removeOperationEntries(List<Entry> deletedEntries,
            RequestOperations requestOperations) {
        // Entries of running operations are taken out of the candidates handled by the sync.
        for (String operation : requestOperations.getRunningOperationsUris()) {
            // Each URI becomes an Entry carrying only a provider type and a name. If no listed
            // Entry equals it, the list is left unchanged.
            deletedEntries.remove(fromUri(operation));
        }
    }

    @NonNull
    private Entry fromUri(String uri) {
        String[] split = uri.split(URI_SEPARATOR);
        String providerName = split[0];
        String fileName = split[1];
        Entry entry = new Entry();
        // valueOf throws IllegalArgumentException unless the prefix is exactly the name of a
        // ProviderType constant.
        entry.setProviderType(ProviderType.valueOf(providerName));
        entry.setName(fileName);
        return entry;
    }

    private void retrieveData(List<Entry> entries) {
        ArrayList<Entry> createdEntries = new ArrayList<>();
        AudioInfoFactory audioInfoFactory = new AudioInfoFactory();
        try {
            // A provider exception on any entry ends the loop, so later entries are not analysed
            // in this pass. The batch already collected is still flushed below.
            for (Entry remoteEntry : entries) {
                if (remoteEntry != null) {
                    FileLocation fileLocation = getProviderInterface()
                            .retrieveFileLocation(remoteEntry);
                    long fileSize = getProviderInterface().getFileSize(remoteEntry);
                    AudioInfo audioInfo = audioInfoFactory.create(getContext(),
                            fileLocation, remoteEntry.getName(), fileSize, remoteEntry.getTimestamp());
                    addFile(remoteEntry, audioInfo, createdEntries);
                }
            }
        } catch (ProviderAuthenticationException e) {
            getRequestOperations().onUnauth(getProviderType());
        } catch (ProviderException e) {
            /* no-op */
        }
        // Forwards the last batch, which holds at most five entries, and then empties the input
        // list. This is how the lists passed in by execute end up cleared.
        flush(createdEntries, null);
        entries.clear();
    }

    private void flush(List<Entry> createdEntries, List<String> removedIds) {
        RequestOperations requestOperations = getRequestOperations();
        if (removedIds != null) {
            // Deletions are reported before creations, and null IDs are skipped.
            for (String externalId : removedIds) {
                if (externalId != null) {
                    requestOperations.onEntryDeleted(externalId);
                }
            }
            removedIds.clear();
        }
        if (createdEntries != null) {
            for (Entry entry : createdEntries) {
                // Only entries that addFile gave a format and a positive duration are reported. An
                // entry whose duration is zero is dropped without notice.
                if (entry != null && entry.getFormat() != null && entry.getDuration() > 0) {
                    requestOperations.onEntryCreated(entry);
                }
            }
            createdEntries.clear();
        }
    }

    private void addFile(Entry remoteEntry, AudioInfo info, List<Entry> createdEntries) throws ProviderException {
        if (info != null && info.isValid()) {
            remoteEntry.setChannels(info.getChannels());
            remoteEntry.setDuration(info.getDuration());
            remoteEntry.setFormat(info.getAudioFormat());
            // Only entries whose audio info is valid reach scanFile.
            getProviderInterface().scanFile(remoteEntry);
            createdEntries.add(remoteEntry);
            // Flush the created entries in batches.
            if (createdEntries.size() > 5) {
                flush(createdEntries, null);
            }
        } else {
            // Try to recover a file whose audio info is not valid.
            recoverFile(info, remoteEntry);
        }
    }

    protected void recoverFile(AudioInfo info, Entry remoteEntry) throws ProviderException {
        // With no audio info there is no format to choose a recovery from, so the entry is skipped
        // and never retried.
        if (info == null) {
            return;
        }
        Recover recover = RecoverFactory.create(info.getAudioFormat());
        // The descriptor and channel are opened before checking whether a Recover exists for the
        // format. An IOException here becomes a ProviderException, which ends the loop in
        // retrieveData.
        ParcelFileDescriptor fileDescriptor =
                getProviderInterface().getFileDescriptor(remoteEntry);
        SeekableChannel audioChannel;
        try {
            audioChannel = new SeekableChannel(fileDescriptor);
        } catch (IOException e) {
            throw new ProviderException(e);
        }
        if (recover != null) {
            try {
                recover.prepare(audioChannel, info);
                // Recovery failures are ignored, and release runs in every case.
                recover.recover();
            } catch (IOException e){
                // no-op
            } finally {
                try {
                    recover.release();
                } catch (IOException e) {
                    // no-op
                }
            }
            // The entry is queued for the second pass whether or not recovery succeeded, so its
            // audio info is read again afterwards.
            mUpdatedEntries.add(remoteEntry);
        }
    }
}
