/*
 * Works with files on removable storage through the Storage Access Framework rather than java.io
 * paths. The root is a tree URI read from SdCardPreference, and every file lives in a folder named
 * SDCARD_FOLDER_NAME directly under that tree, found with DocumentFile.findFile. Streams are
 * opened through the ContentResolver on document URIs, and new documents are made with
 * DocumentsContract.createDocument inside that folder, which must already exist because onCreate
 * creates nothing. Cursor rows follow the column layout of SdCardStorage.createCursor, with the
 * document URI in the path column.
 */
package com.velnenor.androidapp.common.model.file.sdcard;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.model.file.FileManagerException;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of sdcard model for lollipop and up devices. This class can support all versions
 * and the methods should be identical
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SdCardLollipop implements SdCardInterface {
    /** file buffer size */
    private static final int BUFFER_SIZE = 16 * 1024;
    /** result of end of stream. */
    private static final int END_OF_FILE = -1;

    /**
     * Name of the folder inside the granted tree that holds all the files; lookups and creation
     * fail when it is absent.
     */
    public static final String SDCARD_FOLDER_NAME = "external recordings";
    /** app context. */
    private final Context mContext;

    /**
     * Default constructor.
     * @param context application context.
     */
    public SdCardLollipop(Context context) {
        mContext = context;
    }

    @Override
    public InputStream getInputStream(String fileName) throws FileNotFoundException {
        InputStream inputStream = null;
        DocumentFile fileRef = getFile(fileName);
        // A missing file, tree or folder all surface here as FileNotFoundException.
        if (fileRef == null) {
            throw new FileNotFoundException("Error on get input stream");
        } else {
            Uri contentUri = fileRef.getUri();
            inputStream = mContext.getContentResolver().openInputStream(contentUri);
        }
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream(String fileName, String mimeType)
            throws FileNotFoundException {

        OutputStream outputStream = null;
        DocumentFile fileRef = getFile(fileName);
        if (fileRef == null) {
            // A missing file is created empty and then looked up again; the second lookup is still
            // null when the tree or folder is absent, which leads to the exception below.
            createEmptyFile(fileName, mimeType);
            fileRef = getFile(fileName);
        }
        if (fileRef == null) {
            throw new FileNotFoundException("The requested file cannot be found");
        } else {
            Uri contentUri = fileRef.getUri();
            // Mode "rwt" is used so that an existing file is truncated before it is written.
            outputStream = mContext.getContentResolver().openOutputStream(contentUri, "rwt");
        }
        return outputStream;
    }

    @Override
    public Cursor listFiles(final String modelName) {
        MatrixCursor cursor = SdCardStorage.createCursor();
        DocumentFile fileRef = retrieveSdCardDirectory();
        // A missing tree or folder yields an empty cursor, not an error.
        if (fileRef != null) {
            DocumentFile file = fileRef.findFile(SDCARD_FOLDER_NAME);
            if (file != null) {
                toCursor(cursor, file.listFiles());
            }
        }
        // Rewinds so callers can iterate the rows with moveToNext.
        cursor.moveToPosition(-1);
        return cursor;
    }

    @Override
    public String getFilePath(String fileName, String folderName, String mimeType) {
        Uri fileUri = null;
        DocumentFile fileRef = getFile(fileName);
        if (fileRef != null) {
            fileUri = fileRef.getUri();
        } else {
            // Returns a content URI string, not a filesystem path; a missing file is created empty
            // first, and null comes back when that fails.
            fileUri = createEmptyFile(fileName, mimeType);
        }
        return fileUri != null ? fileUri.toString() : null;
    }

    @Override
    public boolean deleteFile(String folderName, String fileName) {
        boolean result = false;
        DocumentFile fileRef = getFile(fileName);
        if (fileRef != null) {
            try {
                // deleteDocument returns false on failure, and a FileNotFoundException is logged
                // and also reported as false.
                result = DocumentsContract
                        .deleteDocument(mContext.getContentResolver(), fileRef.getUri());
            } catch (FileNotFoundException e) {
                Log.get().e(e);
            }
        }
        return result;
    }

    @Override
    public Cursor renameFile(String folderName, String fileName, String newFileName) {
        MatrixCursor result = SdCardStorage.createCursor();
        DocumentFile fileRef = getFile(fileName);
        if (fileRef != null) {
            // A successful renameTo points fileRef at the renamed document, so the row shows the
            // new name and URI.
            if (fileRef.renameTo(newFileName)) {
                toCursor(result, fileRef);
            }
        }
        result.moveToPosition(-1);
        return result;
    }

    @Override
    public boolean onCreate() {
        // Always returns false and creates nothing; the folder inside the tree has to exist before
        // files can be created.
        return false;
    }

    @Override
    public long getSpaceAvailable() {
        long size = 0;
        File[] files =  mContext.getExternalFilesDirs(null);
        // getExternalFilesDirs lists primary storage first; space is read from the last entry only
        // when a second one exists, and that entry can be null when its storage is not mounted.
        if (files.length > 1 && files[files.length - 1] != null) {
            size = files[files.length - 1].getFreeSpace();
        }
        return size;
    }

    @Override
    public long getFileSize(String fileName) {
        DocumentFile fileRef = getFile(fileName);
        return fileRef != null ? fileRef.length() : 0;
    }

    @Override
    public StorageState isAvailable(String modelName) {
        StorageState result;
        boolean available = false;
        File[] storges =  mContext.getExternalFilesDirs(null);
        // Requires more than one storage with a non-null last entry, the same test as in
        // getSpaceAvailable.
        if (storges.length > 1 && storges[storges.length - 1] != null) {
            available = true;
        }
        // The last entry is read before the check but used only when available is true.
        File storage = storges[storges.length - 1];
        if (available) {
            String state = Environment.getExternalStorageState(storage);
            boolean isMounted = Environment.MEDIA_MOUNTED.equals(state);
            if (isMounted) {
                // Mounted storage without the granted tree or its folder gives PENDING rather than
                // UNAVAILABLE.
                if (sdCardPathExists()) {
                    result = StorageState.AVAILABLE;
                } else {
                    result = StorageState.PENDING;
                }
            } else {
                result = StorageState.UNAVAILABLE;
            }
        } else {
            result = StorageState.UNAVAILABLE;
        }
        return result;
    }

    @Override
    public Cursor createFile(String fileName, String mime, InputStream streamData)
            throws FileManagerException {
        MatrixCursor cursor = SdCardStorage.createCursor();
        OutputStream output = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int msgRead;

        String extension = "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        // The extension is appended once here, so the write, the cursor lookup and silentDelete
        // all use the full name; for example, take1 becomes take1.mp3 if the map gives mp3.
        fileName = fileName + extension;
        try {
            output = getOutputStream(fileName, mime);
            while ((msgRead = streamData.read(buffer)) != END_OF_FILE) {
                output.write(buffer, 0, msgRead);
            }
            output.flush();
            // The row comes from a fresh lookup of the document just written.
            toCursor(cursor, getFile(fileName));
        } catch (IOException e) {
            // silentDelete removes the partial document and throws its own FileManagerException;
            // the finally block still closes both streams, the caller's input included.
            silentDelete(fileName);
            throw new FileManagerException(e);
        } finally {
            try {
                streamData.close();
            } catch (IOException e) {
                // Empty
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // Empty
                }
            }
        }
        cursor.moveToPosition(-1);
        return cursor;
    }

    /**
     * Method that checks if the SD card path contains any
     * @return true if it does contain a path to SD card, otherwise false
     */
    @Override
    public boolean sdCardPathExists() {
        boolean exists = false;
        DocumentFile sdCardDirectory = retrieveSdCardDirectory();
        // True only when the tree is reachable and contains the folder.
        if (sdCardDirectory != null && sdCardDirectory.exists()) {
            exists = sdCardDirectory.findFile(SDCARD_FOLDER_NAME) != null;
        }
        return exists;
    }

    @Override
    public Uri getFileUri(String fileName, String mime) throws FileNotFoundException {
        Uri fileUri = null;
        DocumentFile fileRef = getFile(fileName);
        // Same create-then-look-up order as in getOutputStream, so asking for a URI also creates
        // an empty document.
        if (fileRef == null) {
            createEmptyFile(fileName, mime);
            fileRef = getFile(fileName);
        }
        if (fileRef == null) {
            throw new FileNotFoundException("The requested file cannot be found");
        } else {
            fileUri = fileRef.getUri();
        }
        return fileUri;
    }

    private void silentDelete(String fileName) throws FileManagerException {
        // Deletes by name inside the tree folder, then always throws, whatever the delete
        // returned.
        deleteFile(SDCARD_FOLDER_NAME, fileName);
        throw new FileManagerException("Error on save file");
    }

    @Nullable
    private Uri createEmptyFile(String fileName, String mimeType) {
        Uri uri = null;
        final DocumentFile sdCardDirectory = retrieveSdCardDirectory();
        if (sdCardDirectory != null) {
            // Returns null without creating anything when the tree or folder is missing, or when
            // createDocument fails; that failure is only logged.
            DocumentFile fileRef = sdCardDirectory.findFile(SDCARD_FOLDER_NAME);
            if (fileRef != null) {
                Uri parentUri = fileRef.getUri();
                try {
                    // Create a new file
                    uri = DocumentsContract.createDocument(mContext.getContentResolver(),
                            parentUri, mimeType, fileName);
                } catch (FileNotFoundException e) {
                    Log.get().e(e);
                }
            }
        }
        return uri;
    }

    private DocumentFile getFile(String fileName) {
        DocumentFile result = null;
        DocumentFile parent = retrieveSdCardDirectory();
        if (parent != null) {
            parent = parent.findFile(SDCARD_FOLDER_NAME);
            if (parent != null) {
                // findFile matches by name at each level, and a null at any level makes the whole
                // lookup null.
                result = parent.findFile(fileName);
            }
        }
        return result;
    }

    private DocumentFile retrieveSdCardDirectory() {
        DocumentFile sdRootDirectory = null;
        // A new SdCardPreference is read on each call, so a newly stored tree URI takes effect on
        // the next operation.
        String sdCardPathUri = new SdCardPreference(mContext).getSdCardPath();
        if (!TextUtils.isEmpty(sdCardPathUri)) {
            Uri uri = Uri.parse(sdCardPathUri);
            sdRootDirectory = DocumentFile.fromTreeUri(mContext, uri);
        }
        return sdRootDirectory;
    }

    private void toCursor(MatrixCursor cursor, DocumentFile[] files) {
        // A null array adds no rows.
        if (files != null) {
            for (DocumentFile file : files) {
                cursor.addRow(toCursorRow(file));
            }
        }
    }

    private void toCursor(MatrixCursor cursor, DocumentFile fileRef) {
        cursor.addRow(toCursorRow(fileRef));
    }


    private String[] toCursorRow(DocumentFile file) {
        boolean isDirectory = file.isDirectory();
        // Same column order as SdCardStorage.createCursor; path holds the document URI string, and
        // directories report size 0 and flag 1.
        String[] row = new String[]{
                file.getName(),
                file.getUri().toString(),
                String.valueOf(isDirectory ? 0 : file.length()),
                String.valueOf(file.lastModified()),
                String.valueOf(isDirectory ? 1 : 0)
        };
        return row;
    }

}
