package com.velnenor.androidapp.audiorecorder.shared.provider;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.DeleteFile;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.GetDiskInfo;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.MoveFile;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.RenameFile;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.RetrieveFileDescriptor;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.RetrieveFileLocation;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.RetrieveInputStream;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.RetrieveOutputStream;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.SaveFile;
import com.velnenor.androidapp.audiorecorder.shared.provider.request.SyncFolder;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Generic provider.
 * Provider informations, configuration and the interface for this provider.
 */
public class Provider {

    /**
     * Kept only to hand to requests, whose base command is built from this context.
     */
    private final Context mContext;
    private final ProviderInterface mProviderInterface;
    /**
     * Each queued operation looks up its queue by OperationType. The map must hold an entry for
     * every type used here, or the lookup returns null and addRequest throws.
     */
    protected final Map<OperationType, RequestQueue> mQueues;

    /**
     * Source of truth.
     */
    protected final RequestOperations mRequestOperations;

    /**
     * The queues and request operations are shared across providers. This provider only adds
     * requests to them and never creates or replaces them.
     */
    public Provider(Context context, ProviderInterface providerInterface, Map<OperationType,
            RequestQueue> queues, RequestOperations requestOperations) {
        mContext = context;
        mProviderInterface = providerInterface;
        mQueues = queues;
        mRequestOperations = requestOperations;
    }

    public Context getContext() {
        return mContext;
    }

    public ProviderInterface getProviderInterface() {
        return mProviderInterface;
    }

    /**
     * Get provider type from this provider.
     */
    public ProviderType getProviderType() {
        return mProviderInterface.getProviderType();
    }

    /**
     * Get file descriptor for Android framework to an entry.
     * @param entry The entry that will be used for read.
     * @return A file descriptor for this file or null.
     */
    public ParcelFileDescriptor getFileDescriptor(@NonNull Entry entry) {
        // This runs right away, outside the queues. It still needs the request operations set
        // before start(), because requests read them through getRequestOperations(), which throws
        // when they are null.
        RetrieveFileDescriptor command = new RetrieveFileDescriptor(this, entry);
        command.setRequestOperations(mRequestOperations);
        command.start();
        return command.getFileDescriptor();
    }

    /**
     * Get a file location from this provider.
     * @param entry The entry that will be used for read.
     * @return A FileLocation.
     */
    public FileLocation getFileLocation(@NonNull Entry entry) {
        RetrieveFileLocation command = new RetrieveFileLocation(this, entry);
        command.setRequestOperations(mRequestOperations);
        command.start();
        return command.getFileLocation();
    }

    /**
     * Get provider total, used, and free disk space.
     * @return  A DiskSpaceInfo object representing the disk sapce information data.
     */
    public DiskSpaceInfo getDiskSpaceInfo() {
        // This also runs directly, so the result is read straight after start() returns.
        GetDiskInfo command = new GetDiskInfo(this);
        command.setRequestOperations(mRequestOperations);
        command.start();
        return command.getDiskSpaceInfo();
    }

    /**
     * Move a file between this provider and the given one.
     * @param provider The other provider taking part in the move.
     * @param entry The {@code Entry} object refering to file to move.
     */
    public void move(Provider provider, @NonNull Entry entry) {
        // This provider is the source and the given provider is the other side of the move. The
        // request waits in the MOVE_FILE queue and does not run at once.
        ProviderRequest request = new MoveFile(this, provider, entry);
        request.setRequestOperations(mRequestOperations);
        mQueues.get(OperationType.MOVE_FILE).addRequest(request);
    }

    /**
     * Delete a file from this provider.
     * @param entry The {@code Entry} object refering to file to delete.
     */
    public void delete(@NonNull Entry entry) {
        ProviderRequest request = new DeleteFile(this, entry);
        request.setRequestOperations(mRequestOperations);
        mQueues.get(OperationType.DELETE_FILE).addRequest(request);
    }

    /**
     * Rename a file from this provider.
     * @param entry The {@code Entry} object refering to file to rename.
     * @param name String with new name (without extension).
     */
    public void rename(@NonNull Entry entry, @NonNull String name) {
        // The name has no extension.
        ProviderRequest request = new RenameFile(this, entry, name);
        request.setRequestOperations(mRequestOperations);
        mQueues.get(OperationType.RENAME_FILE).addRequest(request);
    }

    /**
     * Sync files from this provider using application folder as source of truth.
     */
    public void sync() {
        // This only queues a SyncFolder request for this provider. Nothing is read or written
        // until the SYNC queue starts it.
        ProviderRequest request = new SyncFolder(this);
        request.setRequestOperations(mRequestOperations);
        mQueues.get(OperationType.SYNC).addRequest(request);
    }

    /**
     * Save a file from this provider and for all others.
     * If entry is from device and origin and track saved are the same uri, this means the current
     * file was edited by another application and the record app received an item edited uri.
     * @param entry The entry that will be saved in this and others providers.
     */
    public void save(@NonNull Entry entry) {
        // This uses the non-silent SaveFile form, so the save also reaches the other providers.
        ProviderRequest request = new SaveFile(this, entry);
        request.setRequestOperations(mRequestOperations);
        mQueues.get(OperationType.SAVE_FILE).addRequest(request);
    }

    /**
     * Save a file from this provider.
     * If entry is from device and origin and track saved are the same uri, this means the current
     * file was edited by another application and the record app received an item edited uri.
     * @param entry The entry that will be saved in this provider and not others.
     */
    public void saveSilently(@NonNull Entry entry) {
        saveSilently(entry, false);
    }

    /**
     * Save a file from this provider.
     * If entry is from device and origin and track saved are the same uri, this means the current
     * file was edited by another application and the record app received an item edited uri.
     * @param entry The entry that will be saved in this provider and not others.
     * @param synchronous If true, this command will be executed synchronized...
     */
    public void saveSilently(@NonNull Entry entry, boolean synchronous) {
        // The true flag marks the save as silent. With synchronous set, the request starts at once
        // and skips the SAVE_FILE queue and its limit on running requests.
        ProviderRequest request = new SaveFile(this, entry, true, synchronous);
        request.setRequestOperations(mRequestOperations);
        if (synchronous) {
            request.start();
        } else {
            mQueues.get(OperationType.SAVE_FILE).addRequest(request);
        }
    }

    /**
     * Get a readable stream from this provider.
     * @param entry The entry that will be read.
     * @return An inputStream from this entry or null.
     */
    public InputStream getInputStream(@NonNull Entry entry) {
        // Unlike the other direct commands, no request operations are set here, so this command
        // must not call getRequestOperations().
        RetrieveInputStream command = new RetrieveInputStream(this, entry);
        command.start();
        return command.getInputStream();
    }

    /**
     * Get a writable stream from this provider.
     * @param entry The entry that will be saved.
     * @return An outputStream from this entry or null.
     */
    public OutputStream getOutputStream(@NonNull Entry entry) {
        // As with getInputStream, no request operations are set before start().
        RetrieveOutputStream command = new RetrieveOutputStream(this, entry);
        command.start();
        return command.getOutputStream();
    }

    /**
     * Get state from this provider.
     * @return StorageState from this provider.
     */
    public StorageState getState() {
        return mProviderInterface.getState();
    }
}
