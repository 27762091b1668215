package com.velnenor.androidapp.audiorecorder.shared.provider;

import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Provider Interface.
 * Interface with Provider specific informations and the access methods for a provider.
 */
public interface ProviderInterface {

    /**
     * Get the current storage state of this Provider.
     *
     * @return A storage state.
     */
    StorageState getState();

    /**
     * Get providerType for this provider.
     *
     * @return A providerType.
     */
    public @NonNull ProviderType getProviderType();

    /**
     * Get the authentication intent.
     *
     * @return An authentication intent or null.
     */
    public @Nullable Intent getSignInIntent();

    /**
     * Access the provider authentication system and retrieve an account result.
     *
     * @return An account with updated information .
     * @throws ProviderException if an error to make the authentication occurs.
     */
    public @Nullable Account startAuthentication() throws ProviderException;

    /**
     * Finish an authentication and retrieve an account result.
     *
     * @return An account with updated information or null.
     * @throws ProviderException if an error to make the authentication occurs.
     */
     @Nullable Account finishAuthentication(Intent intent) throws ProviderException;

    /**
     * Unlink account from this provider, revoking tokens and local persistent datas.
     *
     * @throws ProviderException if an error occurs.
     */
    public void unlink() throws ProviderException;

    /**
     * Get an Uri from this entry.
     *
     * @param entry The entry that will be used to communicate with the provider.
     * @return An Uri for this entry or null.
     * @throws ProviderException if the provider is not accessible.
     */
    public @NonNull Uri getUri(@NonNull Entry entry) throws ProviderException;

    /**
     * Scan a file.
     *
     * @param entry The entry that will be used to communicate with the provider.
     * @return A scan uri from provider or null.
     * @throws ProviderException if the provider is not accessible.
     */
    public @Nullable Uri scanFile(@NonNull Entry entry) throws ProviderException;

    /**
     * Request a file.
     *
     * @param entry The entry that will be used to communicate with the provider.
     * @return A readable ParcelFileDescriptor for this entry or null.
     * @throws ProviderException if the provider is not accessible.
     */
    public @NonNull ParcelFileDescriptor getFileDescriptor(@NonNull Entry entry)
            throws ProviderException;

    /**
     * Get a file location pipe.
     *
     * @param entry The entry that will be used to communicate with the provider.
     * @return A FileLocation object.
     * @throws ProviderException if the provider is not accessible.
     */
    public @NonNull FileLocation retrieveFileLocation(@NonNull Entry entry) throws ProviderException;

    /**
     * Update the given list with all files from Entry.
     *
     * @param entries The list that will be used as filled with entries.
     * @throws ProviderException if the provider is not accessible.
     */
    public void listFiles(@NonNull List<Entry> entries) throws ProviderException;

    /**
     * Create a file.
     *
     * @param entry The entry that will be used to create with the provider.
     * @param inputStream The inputStream that will be saved from provider.
     * @param size The file size.
     * @return An entry that represents the created file or null.
     * @throws ProviderException if the provider is not accessible.
     * @throws NoFreeSpaceAvailableException if the provider do not have free space available.
     */
    public Entry createFile(Entry entry, InputStream inputStream, long size) throws ProviderException;

    /**
     * Rename a file.
     *
     * @param entry The entry that will be renamed.
     * @param newName The new name that must be applied for this entry (without extension).
     * @return An entry that represents the renamed file or null.
     * @throws ProviderException if the provider is not accessible.
     */
    public Entry renameFile(@NonNull Entry entry, @NonNull String newName) throws ProviderException;

    /**
     * Delete a file.
     *
     * @param entry The entry that will be deleted.
     * @throws ProviderException if the provider is not accessible.
     */
    public void deleteFile(@NonNull Entry entry) throws ProviderException;

    /**
     * Requests a writable stream for this provider.
     *
     * @param entry The entry that will be saved.
     * @return An outputStream from this entry in the provider or null.
     * @throws IllegalStateException is thrown if it's impossible get an outputStream.
     */
    public @NonNull OutputStream getOutputStream(@NonNull Entry entry) throws ProviderException;

    /**
     * Requests a readable stream for this provider.
     *
     * @param entry The entry that will be read.
     * @return An inputStream from this entry in the provider or null.
     * @throws IllegalStateException is thrown if it's impossible get an inputStream.
     */
    public @NonNull InputStream getInputStream(@NonNull Entry entry) throws ProviderException;

    /**
     * Get the size from a file.
     *
     * @param entry The entry to see size.
     * @return The size or -1 if not found.
     * @throws ProviderException if the provider is not accessible.
     */
    public long getFileSize(@NonNull Entry entry) throws ProviderException;

    /**
     * Get the total, used, and free disk space from the device.
     *
     * @return DiskSpaceInfo object representing the disk space information data.
     * @throws ProviderException if the provider is not accessible.
     **/
    public @NonNull DiskSpaceInfo getDiskSpaceInfo() throws ProviderException;
}
