package com.velnenor.androidapp.audiorecorder.provider.local.internalprivate;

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
 * controller for operations related with internal application private storage
 */

public class InternalPrivateProvider implements ProviderInterface {

    /**
     * Used for the content resolver and for starting the media scanner.
     */
    private final Context mContext;

    /**
     * constructor for a new object
     *
     * @param context the context from which this is created
     */
    public InternalPrivateProvider(Context context) {
        mContext = context;
    }

    @Override
    @NonNull
    public ProviderType getProviderType() {
        return ProviderType.PRIVATE;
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
            return AuReApp.getModel().getInternalPrivateModel().getInputStream(entry);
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
            return AuReApp.getModel().getInternalPrivateModel().getOutputStream(entry);
        } catch (IOException | FileManagerException e) {
            throw new ProviderException("Error on retrieve file outputstream");
        }
    }

    @Override
    public void listFiles(@NonNull List<Entry> outEntries) throws ProviderException {
        Cursor cursor = null;
        try {
            cursor = AuReApp.getModel().getInternalPrivateModel().listFiles();

            // toEntry reads the current row, so moveToNext must come first; rows that are not
            // audio files are skipped.
            while (cursor != null && cursor.moveToNext()) {
                Entry entry = ProviderAdapter.toEntry(cursor, getProviderType());
                if (entry != null) {
                    outEntries.add(entry);
                }
            }
        } catch (IOException e) {
            throw new ProviderException("Error on list files");
        } finally {
            // Closing in finally releases the cursor even when listing throws part way, and
            // entries already added stay in the list.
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
                    AuReApp.getModel().getInternalPrivateModel().getFilePath(entry.getName()));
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
            // The media store Uri is looked up before the file is removed, because scanning a path
            // that no longer exists cannot return its Uri.
            Uri uri = scanFile(entry);
            AuReApp.getModel().getInternalPrivateModel().deleteFile(entry);
            // A null Uri means the scan timed out, so only the file is removed and the index row
            // may remain.
            if (uri != null) {
                mContext.getContentResolver().delete(uri, null, null);
            }
        } catch (IOException | FileManagerException e) {
            throw new ProviderException("Error on delete file");
        }
    }

    /**
     * Rename a file
     *
     * @param entry   - the Entry containing the information about location
     * @param newName - the new name for the file
     * @throws ProviderException - On internal provider error
     */
    @Override
    public Entry renameFile(@NonNull Entry entry, @NonNull String newName) throws ProviderException {
        try {
            // Renames first and then scans the old entry's location; if the old path no longer
            // exists after the rename, the scan may find nothing and the stale index row is left
            // in place.
            Entry newEntry =
                    AuReApp.getModel().getInternalPrivateModel().rename(entry, newName);
            Uri uri = scanFile(entry);
            if (uri != null) {
                mContext.getContentResolver().delete(uri, null, null);
            }
            return newEntry;
        } catch (IOException | FileManagerException e) {
            throw new ProviderException("Error on rename file");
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
        // Constraints are checked after the location is resolved and before the scanner runs, so a
        // failing check stops the scan.
        AuReApp.getModel().getInternalPrivateModel().checkConstraints();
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
        return AuReApp.getModel().getInternalPrivateModel().getDiskSpaceInfo();
    }

    /**
     * Nothing to unlink for local private storage; no account is attached.
     */
    @Override
    public void unlink() throws ProviderException {
    }

    @Override
    public long getFileSize(@NonNull Entry entry) throws ProviderException {
        return AuReApp.getModel().getInternalPrivateModel().getFileSize(entry);
    }

    @Override
    public StorageState getState() {
        // Always reported as available; this provider never reports another state.
        return StorageState.AVAILABLE;
    }

    @Override
    public Entry createFile(Entry entry, InputStream inputStream, long timestampMillis)
            throws ProviderException {
        Cursor cursor = null;
        try {
            cursor = AuReApp.getModel().getInternalPrivateModel().saveFile(entry, inputStream);
            // Converts the first row of the returned cursor. A null cursor or one not positioned
            // on a row returns null instead of throwing.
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
            // Opens the file for both reading and writing; a missing file surfaces as a
            // ProviderException.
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
            return AuReApp.getModel().getInternalPrivateModel().getUri(entry);
        } catch (IOException | FileManagerException e) {
            throw new ProviderException(e);
        }
    }

    @Override
    public Account startAuthentication() throws ProviderException {
        // Local storage needs no sign-in, so all three authentication methods return null.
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
