package com.velnenor.androidapp.audiorecorder.provider;

import android.app.Activity;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.support.annotation.IntRange;

import com.velnenor.androidapp.audiorecorder.provider.local.internalprivate.InternalPrivateProvider;
import com.velnenor.androidapp.audiorecorder.provider.local.internalpublic.InternalPublicProvider;
import com.velnenor.androidapp.audiorecorder.provider.local.sdcard.SdCardProvider;
import com.velnenor.androidapp.audiorecorder.provider.request.MobileRequestOperations;
import com.velnenor.androidapp.audiorecorder.provider.request.ShareFile;
import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestQueue;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns one RequestQueue per OperationType and the three storage providers. With
 * MAX_RUNNING_REQUESTS = 1, each operation type runs its requests one at a time.
 */
public class ProviderManager {

    public static final int MAX_RUNNING_REQUESTS = 1;

    private static final int MAX_PROGRESS = 100;

    private final List<MobileProvider> mProviders = new ArrayList<>();
    private final Map<OperationType, RequestQueue> mQueues = new HashMap<>(OperationType.values().length);

    /**
     * Creates a new ProviderManager
     * @param context the context
     */
    public ProviderManager(Context context) {
        OperationUpdater operationUpdateHandler = new OperationUpdater(context);
        // Queues must exist before initProviders, because each provider keeps a reference to this
        // same map.
        for (OperationType operationType : OperationType.values()) {
            mQueues.put(operationType, new RequestQueue(MAX_RUNNING_REQUESTS, operationUpdateHandler));
        }
        initProviders(context);
    }

    /**
     * Retrieves a provider by type.
     * @param type the desired type of the provider
     * @return the provider of the given type
     */
    public MobileProvider getProvider(final ProviderType type) {
        for (MobileProvider provider : mProviders) {
            if (type == provider.getProviderType()) {
                return provider;
            }
        }

        return null;
    }

    public FileLocation retrieveFileLocation(final Entry entry) {
        return getProvider(entry.getProviderType()).getFileLocation(entry);
    }

    public DiskSpaceInfo getDiskSpaceInfo(final Entry entry) {
        return getProvider(entry.getProviderType()).getDiskSpaceInfo();
    }

    public void refresh(final ProviderType type) {
        MobileProvider provider = getProvider(type);
        if (provider != null) {
            provider.refresh();
        }
    }

    public void refresh() {

        for (MobileProvider provider : mProviders) {
            provider.refresh();
        }

    }

    /**
     * Saves a file to the current location.
     *
     * @param entry being saved.
     */
    public void saveFile(final Entry entry) {
        getProvider(entry.getProviderType()).save(entry);
    }

    /**
     * Moves a list entries to a new provider location.
     *
     * @param entries  to be moved.
     * @param location to where the files will be moved.
     */
    public void moveFile(final List<Entry> entries,
                         final ProviderType location) {
        // Looked up once for the whole batch. Entries already at the target are skipped rather
        // than moved onto themselves.
        Provider newProvider = getProvider(location);
        for (Entry entry : entries) {
            ProviderType sourceType = entry.getProviderType();
            if (sourceType != location) {
                Provider sourceProvider = getProvider(sourceType);
                newProvider.move(sourceProvider, entry);
            }
        }
    }

    /**
     * Moves an entry to a new provider location.
     *
     * @param entry      to be moved.
     * @param newProviderType to where the file will be moved.
     */
    public void moveFile(final Entry entry, final ProviderType newProviderType) {
        if (entry.getProviderType() != newProviderType) {
            Provider currentProvider = getProvider(entry.getProviderType());
            Provider newProvider = getProvider(newProviderType);
            newProvider.move(currentProvider, entry);
        }
    }

    /**
     * Deletes a list of entries.
     *
     * @param entries to be deleted.
     */
    public void deleteFile(final List<Entry> entries) {
        for (Entry entry : entries) {
            getProvider(entry.getProviderType()).delete(entry);
        }
    }

    /**
     * Deletes an entry.
     *
     * @param entry to be deleted.
     */
    public void deleteFile(final Entry entry) {
        getProvider(entry.getProviderType()).delete(entry);
    }

    /**
     * Shares one or more entries.
     */
    public void shareFile(Activity activity, final List<Entry> entries) {
        new ShareFile(activity, entries).start();
    }

    /**
     * Renames an entry.
     *
     * @param entry   to be renamed.
     * @param newName the new name.
     */
    public void renameFile(final Entry entry, final String newName) {
        getProvider(entry.getProviderType()).rename(entry, newName);
    }

    /**
     * Apply the wind filter on an entry.
     *
     * @param entry the entry on which the filter will be applied.
     */
    public void filterFile(final Entry entry) {
         // A null entry is ignored here and in the following edit methods, but not in save,
         // delete, rename or the stream getters.
         if (entry != null) {
            getProvider(entry.getProviderType()).applyFilter(entry);
        }
    }

    /**
     * Apply normalization on an entry.
     *
     * @param entry the entry to normalize.
     */
    public void normalizeFile(final Entry entry) {
        if (entry != null) {
            getProvider(entry.getProviderType()).normalize(entry);
        }
    }

    public void cropFile(final Entry entry, final double startTimeMs, final double endTimeMs) {
        if (entry != null) {
            getProvider(entry.getProviderType()).crop(entry, startTimeMs, endTimeMs);
        }
    }

    public void retry(final Entry entry) {
        if (entry != null) {
            getProvider(entry.getProviderType()).retry(entry);
        }
    }

    /**
     * If no queue knows the id, the result is 100, so a finished or unknown request reads as
     * complete. If several queues report the id, the last one iterated wins. Values above 100 are
     * clamped down to 100.
     */
    @IntRange(from = 0, to = 100)
    public int getRequestProgress(int requestId) {
        int progress = MAX_PROGRESS;
        for (RequestQueue queue : mQueues.values()) {
            if (queue.hasId(requestId)) {
                progress = queue.getRequestProgress(requestId);
            }
        }
        return Math.min(progress, MAX_PROGRESS);
    }

    public void cancelRequest(int requestId) {
        // Each queue is asked to cancel the id, because the id alone does not say which queue
        // holds it.
        for (RequestQueue queue : mQueues.values()) {
            queue.cancelRequest(requestId);
        }
    }

    public ParcelFileDescriptor getFileDescriptor(final Entry entry) {
        return getProvider(entry.getProviderType()).getFileDescriptor(entry);
    }

    public InputStream getInputStream(final Entry entry) {
        return getProvider(entry.getProviderType()).getInputStream(entry);
    }

    public OutputStream getOutputStream(Entry entry) {
        return getProvider(entry.getProviderType()).getOutputStream(entry);
    }

    private void initProviders(Context context) {
        // All three providers share one MobileRequestOperations. The list order decides which
        // provider getProvider returns first if two report the same type.
        MobileRequestOperations requestOperations = new MobileRequestOperations(context);
        mProviders.add(new MobileProvider(context, new InternalPublicProvider(context), mQueues, requestOperations));
        mProviders.add(new MobileProvider(context, new InternalPrivateProvider(context), mQueues, requestOperations));
        mProviders.add(new MobileProvider(context, new SdCardProvider(context), mQueues, requestOperations));
    }

}
