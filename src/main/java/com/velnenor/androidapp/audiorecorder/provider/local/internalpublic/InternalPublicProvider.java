package com.velnenor.androidapp.audiorecorder.provider.local.internalpublic;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.provider.local.ProviderAdapter;
import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;
import com.velnenor.androidapp.common.model.file.FileManagerException;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * controller for operations related with internal application public storage
 */

public class InternalPublicProvider implements ProviderInterface {

    /**
     * Used to reach the content resolver and to start the media scanner.
     */
    private final Context mContext;

    /**
     * Constructor for the provider
     *
     * @param context the context for which this is started, used to access the media store
     */
    public InternalPublicProvider(Context context) {
        mContext = context;
    }

    @Override
    @NonNull
    public ProviderType getProviderType() {
        return ProviderType.PUBLIC;
    }

    /**
     * Retrieves an InputStream for the given entry
     *
     * @param entry the entry to retrieve
     * @return the InputStream associated to that entry
     * @throws ProviderException on internal provider error
     */
    @Override
    @NonNull
    public InputStream getInputStream(@NonNull Entry entry) throws ProviderException {
        try {
            return AuReApp.getModel().getInternalPublicModel().getInputStream(entry);
        } catch (IOException | FileManagerException e) {
            throw new ProviderException("Error on retrieve file inputstream");
        }
    }

    /**
     * Retrieves an OutputStream for the given entry
     *
     * @param entry the entry to write to
     * @return the OutputStream that can be written to, with the data to save
     * @throws ProviderException on internal provider error
     */
    @Override
    @NonNull
    public OutputStream getOutputStream(@NonNull Entry entry) throws ProviderException {
        try {
            return AuReApp.getModel().getInternalPublicModel().getOutputStream(entry);
        } catch (IOException | FileManagerException e) {
            throw new ProviderException("Error on retrieve file outputstream");
        }
    }

    @Override
    public void listFiles(@NonNull List<Entry> outEntries) throws ProviderException {
        Cursor cursor = null;
        try {
            cursor = AuReApp.getModel().getInternalPublicModel().listFiles();
            // The cursor is advanced before each toEntry call; rows that do not convert to an
            // audio entry are dropped.
            while (cursor != null && cursor.moveToNext()) {
                Entry entry = ProviderAdapter.toEntry(cursor, getProviderType());
                if (entry != null) {
                    outEntries.add(entry);
                }
            }
        } catch (IOException e) {
            throw new ProviderException("Error on list files");
        } finally {
            // Released in finally so a failure while reading rows does not leak the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Retrieve the url (file location)
     *
     * @param entry the entry to retrieve
     * @return the FileLocation that represents a FileUri, a DownloadUrl, a Location or all of the
     * above
     * @throws ProviderException - on internal provider error
     */
    @Override
    @NonNull
    public FileLocation retrieveFileLocation(@NonNull Entry entry) throws ProviderException {
        FileLocation fileLocation = new FileLocation();
        try {
            fileLocation.setUrl(
                    AuReApp.getModel().getInternalPublicModel().getFilePath(entry.getName()));
        } catch (IOException | FileManagerException e) {
            throw new ProviderException("Error on retrieve file location");
        }
        return fileLocation;
    }

    /**
     * delete files
     *
     * @param entry - File to be deleted
     * @throws ProviderException - On internal provider error
     */
    @Override
    public void deleteFile(@NonNull Entry entry) throws ProviderException {
        try {
            // The Uri is captured while the file still exists; after deletion the scanner could no
            // longer resolve it.
            Uri uri = scanFile(entry);
            AuReApp.getModel().getInternalPublicModel().deleteFile(entry);
            // When the scan timed out and returned null, only the file is deleted and the media
            // store row may stay.
            if (uri != null) {
                mContext.getContentResolver().delete(uri, null, null);
            }
        } catch (IOException | FileManagerException e) {
            throw new ProviderException("Failed to delete file");
        }
    }

    /**
     * Rename a file
     *
     * @param entry   - the Entry containing the information about location
     * @param newName - the new name for the file
     * @throws ProviderException - On internal provider error or if given file can't be scanned
     */
    @Override
    public Entry renameFile(@NonNull Entry entry, @NonNull String newName) throws ProviderException {
        try {
            // Unlike the private provider, this one scans first and refuses to rename when no Uri
            // comes back, so a scan timeout leaves the file untouched and throws.
            Uri uri = scanFile(entry);
            if (uri != null) {
                Entry newEntry =
                        AuReApp.getModel().getInternalPublicModel().rename(entry, newName);
                // The old index row is removed only after the rename succeeded, so a failed rename
                // keeps the original row.
                mContext.getContentResolver().delete(uri, null, null);
                return newEntry;
            } else {
                throw new ProviderException("Failed to rename file");
            }
        } catch (IOException | FileManagerException e) {
            throw new ProviderException("Failed to rename file");
        }
    }

    /**
     * "Scans" a file to update media store index
     *
     * @param entry the file to index
     * @return the Uri that represents the indexed file
     */
    @Override
    public Uri scanFile(@NonNull Entry entry) throws ProviderException {
        FileLocation fileLocation = retrieveFileLocation(entry);
        // Unlike the private provider, no constraint check runs before scanning.
        return ProviderAdapter.scanFile(mContext, fileLocation.getUrl());
    }

    /**
     * Returns the status of the disk storage
     *
     * @return the status of the disk storage
     */
    @NonNull
    @Override
    public DiskSpaceInfo getDiskSpaceInfo() throws ProviderException {
        return AuReApp.getModel().getInternalPublicModel().getDiskSpaceInfo();
    }

    /**
     * Local public storage has no linked account, so there is nothing to undo.
     */
    @Override
    public void unlink() throws ProviderException {

    }

    @Override
    public long getFileSize(@NonNull Entry entry) throws ProviderException {
        return AuReApp.getModel().getInternalPublicModel().getFileSize(entry);
    }

    @Override
    public StorageState getState() {
        // Always reported as available, whatever the actual storage state.
        return StorageState.AVAILABLE;
    }

    /**
     * The timestamp argument is not used; the saved entry takes its timestamp from the returned
     * cursor row.
     */
    @Override
    public Entry createFile(Entry entry, InputStream inputStream, long l)
            throws ProviderException {
        Cursor cursor = null;
        try {
            cursor = AuReApp.getModel().getInternalPublicModel().saveFile(entry, inputStream);
            // May return null when the saved row is not an audio file or the cursor is not on a
            // row.
            return ProviderAdapter.toEntry(cursor, getProviderType());
        } catch (FileManagerException e) {
            throw new ProviderException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @NonNull
    @Override
    public ParcelFileDescriptor getFileDescriptor(@NonNull Entry entry) throws ProviderException {
        try {
            FileLocation fileLocation = retrieveFileLocation(entry);
            // Opened read-write, so callers can both read and modify the file through the
            // descriptor.
            return ParcelFileDescriptor
                    .open(new File(fileLocation.getUrl()), ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (FileNotFoundException e) {
            throw new ProviderException(e);
        }
    }

    @Override
    @NonNull
    public Uri getUri(@NonNull Entry entry) throws ProviderException {
        try {
            return AuReApp.getModel().getInternalPublicModel().getUri(entry);
        } catch (IOException | FileManagerException e) {
            throw new ProviderException(e);
        }
    }

    @Override
    public Account startAuthentication() throws ProviderException {
        // No authentication applies to local storage, so this and the other authentication methods
        // return null.
        return null;
    }

    @Nullable
    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public Account finishAuthentication(Intent intent) throws ProviderException {
        return null;
    }
}
