/*
 * Adapts the app's SD card storage to the ProviderInterface contract. Nearly every operation gets
 * the shared SD card storage object from the app model and turns its IOException or
 * FileManagerException into a ProviderException. MIME types for writes, paths and URIs come from
 * the entry's extension through MimeTypeMap. retrieveFileLocation is the hub for path work:
 * scanFile and getFileDescriptor both call it, and it also records the resolved path in settings.
 * deleteFile depends on that chain, scanning before it deletes so it can remove the
 * content-resolver row afterward. Cursors from storage become entries through ProviderAdapter and
 * are closed in finally blocks.
 */
package com.velnenor.androidapp.audiorecorder.provider.local.sdcard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.provider.local.ProviderAdapter;
import com.velnenor.androidapp.audiorecorder.shared.media.FileLocation;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderAuthenticationException;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;
import com.velnenor.androidapp.common.model.file.FileManagerException;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SdCardProvider implements ProviderInterface {

    /**
     * Minimum space that must stay free, 104857600 bytes; the product fits in an int before it
     * widens to long.
     */
    private final static long MIN_FREE_SPACE = 100 * 1024 * 1024; // 100MB

    /**
     * Low-space threshold: MIN_FREE_SPACE plus 10485760 bytes, 115343360 bytes in total. Both
     * thresholds go to DiskSpaceInfo in getDiskSpaceInfo.
     */
    private final static long LOW_FREE_SPACE = MIN_FREE_SPACE +
            (10 * 1024 * 1024); // 10MB
    /**
     * Prefix that getActualPath puts before a document URI's last segment to form a filesystem
     * path on Lollipop and later.
     */
    private static final String STORAGE_ROOT = "/storage/";
    private final Context mContext;

    /**
     * The context serves the content resolver, media scanning and document URI checks.
     */
    public SdCardProvider(Context context) {
        mContext = context;
    }

    @Override
    @NonNull
    public ProviderType getProviderType() {
        return ProviderType.SDCARD;
    }

    /**
     * No account is produced for this storage; startAuthentication, getSignInIntent and
     * finishAuthentication all return null.
     */
    @Override
    public Account startAuthentication() throws ProviderException {
        return null;
    }

    @Override
    @Nullable
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public Account finishAuthentication(Intent data) throws ProviderException {
        return null;
    }

    @Override
    @NonNull
    public InputStream getInputStream(@NonNull Entry entry) throws ProviderException {
        try {
            // Files are addressed by entry name only. An IOException from storage becomes a
            // ProviderException without its cause.
            return AuReApp.getModel().getSdCardStorage().getInputStream(entry.getName());
        } catch (IOException e) {
            throw new ProviderException("Error on retrieve file inputstream");
        }
    }

    @Override
    @NonNull
    public OutputStream getOutputStream(@NonNull Entry entry) throws ProviderException {
        try {
            String extension = entry.getExtension();
            // MimeTypeMap returns null for an unknown extension, and that null is passed to
            // storage unchanged.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return AuReApp.getModel().getSdCardStorage()
                    .getOutputStream(entry.getName(), mimeType);
        } catch (FileNotFoundException e) {
            throw new ProviderException("Error on retrieve file outputstream");
        }
    }

    @Override
    public void listFiles(@NonNull List<Entry> entries) throws ProviderException {
        Cursor data = null;
        try {
            // A null cursor adds nothing. Rows the adapter maps to null are skipped, and the
            // cursor is closed in finally even when mapping throws.
            data = AuReApp.getModel().getSdCardStorage().listFiles();
            while (data != null && data.moveToNext()) {
                Entry entry = ProviderAdapter.toEntry(data, getProviderType());
                if (entry != null) {
                    entries.add(entry);
                }
            }
        } catch (IOException | FileManagerException e) {
            // Both storage failure types reach callers as ProviderAuthenticationException rather
            // than plain ProviderException.
            throw new ProviderAuthenticationException("Error on list files");
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    @Override
    @NonNull
    public FileLocation retrieveFileLocation(@NonNull Entry entry) throws ProviderException {
        FileLocation fileLocation = new FileLocation();
        try {
            String extension = entry.getExtension();
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            String filePath = AuReApp.getModel().getSdCardStorage().getFilePath(entry.getName(),
                    mimeType);
            // When storage reports no path, the returned FileLocation has no URL set; scanFile and
            // getFileDescriptor treat that as an error.
            if (!TextUtils.isEmpty(filePath)) {
                fileLocation.setUrl(filePath);
                Uri uri = Uri.parse(filePath);
                // Side effect: each successful lookup stores the converted filesystem path as the
                // external file location setting.
                AuReApp.getModel().getSettingsModel()
                        .setExternalFileLocation(getActualPath(uri));
            }
            return fileLocation;
        } catch (FileManagerException e) {
            throw new ProviderException("Error on retrieve file location");
        }
    }

    @Override
    public void unlink() throws ProviderException {
        // Nothing to do in sdcard
    }

    @Override
    public void deleteFile(@NonNull Entry entry) throws ProviderException {
        try {
            // The scan runs first, through retrieveFileLocation, so the content URI is captured
            // before the storage delete, and that URI's row is then removed from the content
            // resolver. If the location cannot be found, scanFile throws and the delete is never
            // reached.
            Uri oldUri = scanFile(entry);
            AuReApp.getModel().getSdCardStorage().deleteFile(entry.getUri(), entry.getName());
            if (oldUri != null) {
                mContext.getContentResolver().delete(oldUri, null, null);
            }
        } catch (FileManagerException e) {
            throw new ProviderException("Error on delete file");
        }
    }

    @Override
    public Entry renameFile(@NonNull Entry entry, @NonNull String newName)
            throws ProviderException {
        Cursor data = null;
        Entry result = null;

        try {
            // Only the first row of the storage result is mapped; a null or empty cursor makes the
            // method return null.
            data = AuReApp.getModel().getSdCardStorage().renameFile(entry.getProviderId(),
                    entry.getName(), newName);
            if (data != null && data.moveToFirst()) {
                result = ProviderAdapter.toEntry(data, getProviderType());
            }
        } catch (FileManagerException e) {
            throw new ProviderException("Error on rename file");
        } finally {
            if (data != null) {
                data.close();
            }
        }
        return result;
    }

    @Override
    public Uri scanFile(@NonNull Entry entry) throws ProviderException {
        FileLocation fileLocation = retrieveFileLocation(entry);
        if (!TextUtils.isEmpty(fileLocation.getUrl())) {
            Uri uri = Uri.parse(fileLocation.getUrl());
            // The URL goes through getActualPath, so ProviderAdapter.scanFile gets a filesystem
            // path instead of a document URI on Lollipop and later.
            return ProviderAdapter.scanFile(mContext, getActualPath(uri));
        }
        throw new ProviderException("Error on retrieve file location");
    }

    /**
     * Example on Lollipop or later: a last segment of "ABCD-1234:Rec/a.m4a" becomes
     * "/storage/ABCD-1234/Rec/a.m4a". On older versions the whole URI string is returned
     * unchanged.
     */
    private String getActualPath(Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return STORAGE_ROOT + uri.getLastPathSegment().replace(":", File.separator);
        }
        return uri.toString();
    }

    @Override
    @NonNull
    public DiskSpaceInfo getDiskSpaceInfo() throws ProviderException {
        // Only the available space comes from storage; the two thresholds are the fixed constants
        // above.
        long availableSpace = AuReApp.getModel().getSdCardStorage().getSpaceAvailable();
        return new DiskSpaceInfo(MIN_FREE_SPACE, LOW_FREE_SPACE, availableSpace);
    }

    @Override
    public long getFileSize(@NonNull Entry entry) throws ProviderException {
        return AuReApp.getModel().getSdCardStorage().getFileSize(entry.getName());
    }

    @Override
    public StorageState getState() {
        return AuReApp.getModel().getSdCardStorage().isAvailable();
    }

    @Override
    public Entry createFile(Entry entry, InputStream dataSource, long contentLength)
            throws ProviderException {
        Cursor data = null;
        Entry result = null;
        try {
            String extension = entry.getExtension();
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // The file is created from the entry's simple name, not its full name, with the data
            // source as content.
            data = AuReApp.getModel().getSdCardStorage().createFile(entry.getSimpleName(), mimeType, dataSource);

            // Every row is mapped but only the last is kept, so with several rows the result is
            // the final row's entry, and with none it is null.
            while (data != null && data.moveToNext()) {
                result =
                        ProviderAdapter.toEntry(data, getProviderType());
            }
        } catch (FileManagerException e) {
            throw new ProviderException("Error on save file");
        } finally {
            if (data != null) {
                data.close();
            }
        }
        return result;
    }

    @Override
    @NonNull
    public ParcelFileDescriptor getFileDescriptor(@NonNull Entry entry) throws ProviderException {
        try {
            FileLocation location = retrieveFileLocation(entry);
            String path = location.getUrl();
            ParcelFileDescriptor descriptor = null;
            if (TextUtils.isEmpty(path)) {
                throw new ProviderException("File not found");
            }
            Uri uri = Uri.parse(path);
            // Document URIs are opened through the content resolver, and anything else is treated
            // as a plain file path; both open read-write.
            if (DocumentFile.isDocumentUri(mContext, uri)) {
                descriptor = mContext.getContentResolver()
                        .openFileDescriptor(uri, "rw");
            } else {
                descriptor = ParcelFileDescriptor.open(new File(path),
                        ParcelFileDescriptor.MODE_READ_WRITE);
            }
            if (descriptor == null) {
                throw new ProviderException("File not found");
            }

            return descriptor;
        } catch (FileNotFoundException exception) {
            // A FileNotFoundException from either branch is wrapped with its cause kept.
            throw new ProviderException(exception);
        }
    }

    @Override
    @NonNull
    public Uri getUri(@NonNull Entry entry) throws ProviderException {
        String extension = entry.getExtension();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            // Returns the storage's URI for the file; ShareFile calls this through the provider
            // interface to build share intents.
            return AuReApp.getModel().getSdCardStorage().getFileUri(entry.getName(), mimeType);
        } catch (IOException e) {
            throw new ProviderException(e);
        }
    }

}
