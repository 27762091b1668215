/*
 * Stores files as plain java.io files in a "recordings" folder under the secondary storage root,
 * whose path comes from the SECONDARY_STORAGE environment variable, with EXTERNAL_STORAGE_SD as
 * the fallback. Most operations find their target through getFile, which joins the folder from
 * getFolder with the given name, so all files sit flat in that one folder. Listing, renaming and
 * creating return rows in the shared cursor from SdCardStorage.createCursor, and toCursorRow
 * builds each row in the same five-column order. getFileUri hands files out through FileProvider,
 * using the authority given to the constructor.
 */
package com.velnenor.androidapp.common.model.file.sdcard;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.velnenor.androidapp.common.model.file.FileManagerException;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Implementation of sd card model.
 */
public class SdCardJellyBean implements SdCardInterface {
    /** Folder name of external storage. */
    private static final String FOLDER_NAME = "recordings";
    /** Folder enviroment key. */
    private static final String ENVIRONMENT = "SECONDARY_STORAGE";

    /**
     * Fallback variable, read when SECONDARY_STORAGE is unset or empty.
     */
    private static final String ENVIRONMENT2 = "EXTERNAL_STORAGE_SD";
    /** file buffer size */
    private static final int BUFFER_SIZE = 16 * 1024;
    /** result of end of stream. */
    private static final int END_OF_FILE = -1;
    /** app context. */
    private final Context mContext;

    /**
     * Authority passed to FileProvider in getFileUri; it has to match a provider that the app
     * declares.
     */
    private final String mAuthority;
    /**
     * Default constructor.
     * @param context application context.
     * @param authority The app authority
     */
    public SdCardJellyBean(Context context, String authority) {
        mContext = context;
        mAuthority = authority;
    }

    @Override
    public InputStream getInputStream(String fileName) throws FileNotFoundException {
        try {
            // Any failure to resolve or open the file, a missing file included, surfaces as
            // FileNotFoundException, so callers see one exception type.
            File file = getFile(fileName);
            return new FileInputStream(file);
        } catch (IOException | FileManagerException e) {
            throw new FileNotFoundException("File not found in repository");
        }
    }

    @Override
    public OutputStream getOutputStream(String fileName, String mimeType)
            throws FileNotFoundException {
        try {
            File file = getFile(fileName);
            // FileOutputStream creates the file if it is absent and truncates an existing one.
            return new FileOutputStream(file);
        } catch (IOException | FileManagerException e) {
            throw new FileNotFoundException("File not found in repository");
        }
    }

    @Override
    public Cursor listFiles(String folderName) throws FileManagerException {
        MatrixCursor result = SdCardStorage.createCursor();
        // directory is the recordings folder itself, found through getBaseFolder.
        File directory = getBaseFolder();
        if (directory != null && directory.exists() && directory.isDirectory()) {
            String[] names = directory.list();
            String[] mimes = new String[names.length];
            // The mimes are empty strings, so toCursorRow appends nothing and each row name is the
            // plain entry name.
            Arrays.fill(mimes, "");
            toCursor(result, names, mimes, directory);
        }
        return result;
    }

    @Override
    public String getFilePath(String file, String folder, String mime)
            throws FileManagerException {
        File fileRef = getFile(file);
        if (fileRef != null) {
            // An existing file yields its absolute path; otherwise an empty file is created and
            // its path returned, or null when createNewFile reports that the file already exists.
            if (fileRef.exists()) {
                return fileRef.getAbsolutePath();
            } else {
                return createEmptyFile(folder, file);
            }
        }
        return null;
    }

    @Override
    public boolean deleteFile(String folderName, String fileName) throws FileManagerException {
        File file = getFile(fileName);
        if (file != null) {
            // File.delete returns false both when the file is missing and when removal fails.
            return file.delete();
        }
        return false;
    }

    @Override
    public Cursor renameFile(String folderName, String fileName, String newFileName)
            throws FileManagerException {
        MatrixCursor result = SdCardStorage.createCursor();
        File oldFileRef = getFile(fileName);
        if (oldFileRef != null) {
            // The new name goes in the same folder as the old file, so renaming never moves it;
            // for example, renaming a.wav in /sd/recordings to b.wav targets /sd/recordings/b.wav.
            File newFileRef = new File(oldFileRef.getParent() + File.separator + newFileName);
            if (oldFileRef.renameTo(newFileRef)) {
                // An empty mime keeps the row name equal to the new file name.
                toCursor(result, newFileRef.getName(), "", newFileRef.getParentFile());
                // Rewinds to before the first row so callers can iterate with moveToNext; a failed
                // rename returns an empty cursor.
                result.moveToPosition(-1);
            }
        }
        return result;
    }

    @Override
    public long getSpaceAvailable() {
        // Uses the same environment lookup as getFolder; if both variables are unset, no space is
        // reported.
        String sdCardPath = System.getenv(ENVIRONMENT);
        if (TextUtils.isEmpty(sdCardPath)) {
            sdCardPath = System.getenv(ENVIRONMENT2);

        }
        if (sdCardPath == null) {
            return 0;
        }
        File baseSdCard = new File(sdCardPath);
        // getFreeSpace returns 0 when the path does not name an existing partition.
        return baseSdCard.getFreeSpace();
    }

    @Override
    public boolean onCreate() throws FileManagerException {
        boolean result = false;
        File folder = getFolder();
        // Returns true only when the folder was missing and mkdirs created it; an existing folder
        // gives false, not an exception.
        if (folder != null && !folder.exists()) {
            result = folder.mkdirs();
        }
        return result;
    }

    @Override
    public long getFileSize(String fileName) {
        long result = 0;
        try {
            File file = getFile(fileName);
            if (file != null) {
                // File.length returns 0 for a missing file, so absent files and lookup failures
                // both report size 0.
                result = file.length();
            }
        } catch (FileManagerException e) {
            // No file
        }
        return result;
    }

    @Override
    public StorageState isAvailable(String modelName) {
        StorageState result = StorageState.UNAVAILABLE;
        try {
            File folder = getFolder();
            if (folder != null) {
                if (!folder.exists()) {
                    // Checking availability also creates the folder when it is missing.
                    folder.mkdirs();
                }
                // AVAILABLE only if the folder exists after that attempt.
                if (folder.exists() && !TextUtils.isEmpty(folder.getAbsolutePath())) {
                    result = StorageState.AVAILABLE;
                }
            }
        } catch (FileManagerException e) {
            result = StorageState.UNAVAILABLE;
        }
        return result;
    }

    /**
     * Check if SD Card and the folder created are available.
     * @return If SD card is available or not
     */
    @Override
    public boolean sdCardPathExists() {
        // Returns true unconditionally; it does not inspect the storage.
        return true;
    }

    @Override
    public Cursor createFile(@NonNull String fileName, String mime,
            @NonNull InputStream streamData) throws FileManagerException {
        // Builds the suffix from the MIME type; for example, if the map gives "mp3" for the mime,
        // the name take1 is written as take1.mp3.
        String extension = "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        MatrixCursor result = SdCardStorage.createCursor();
        OutputStream fileStream = null;
        int msgRead;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            // Writes to fileName plus extension; the cursor row and silentDelete below use the
            // same name.
            fileStream = getOutputStream(fileName + extension, mime);
            // Copies in chunks of at most BUFFER_SIZE bytes, writing only the msgRead bytes
            // actually read on each pass.
            while ((msgRead = streamData.read(buffer)) != END_OF_FILE) {
                fileStream.write(buffer, 0, msgRead);
            }
            fileStream.flush();
            // The row is built from the bare name plus the extension, which gives the same full
            // name that was written.
            toCursor(result, fileName, extension, getFile(fileName).getParentFile());
        } catch (IOException | FileManagerException e) {
            // silentDelete removes the partial file and then always throws, so the method leaves
            // through that exception after the finally block has closed both streams.
            silentDelete(fileName + extension);
        } finally {
            try {
                // Both streams are closed on success and on failure, the caller's input stream
                // included; errors from close are ignored.
                streamData.close();
            } catch (IOException e) {
            }
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Rewinds so the single row, when present, is reached with moveToNext.
        result.moveToPosition(-1);
        return result;
    }

    @Override
    public Uri getFileUri(String mime, String type) throws FileNotFoundException {
        Uri uri;
        try {
            // The first parameter, mime, is what gets resolved as the file name.
            File file = getFile(mime);
            // A missing file is created empty so that FileProvider can hand out a URI for it; if
            // creation fails, the error becomes FileNotFoundException below.
            if (!file.exists() && !file.createNewFile()) {
                throw new FileManagerException("File not found");
            } else {
                uri = FileProvider.getUriForFile(mContext, mAuthority, file);
            }
        } catch (IOException | FileManagerException e) {
            throw new FileNotFoundException("File could not be found");
        }
        return uri;
    }

    private void silentDelete(@NonNull String fileName) throws FileManagerException {
        // Always throws after the delete attempt, whether or not the delete succeeded, so callers
        // never continue past this call.
        deleteFile(FOLDER_NAME, fileName);
        throw new FileManagerException("Error on save file");
    }

    /**
     * Create an empty file.
     * @param folderName The folder.
     * @param fileName The file.
     * @return The path to the empty file.
     * @throws FileManagerException If something went wrong with the file manager.
     */
    private String createEmptyFile(String folderName, String fileName) throws FileManagerException {
        File folder = getFile(fileName);
        if (folder != null) {
            try {
                // createNewFile returns false when the file already exists, and null is then
                // returned instead of a path.
                if (folder.createNewFile()) {
                    return folder.getAbsolutePath();
                }
            } catch (IOException e) {
                throw new FileManagerException(e);
            }
        }
        return null;
    }

    private File getBaseFolder() throws FileManagerException {
        // Passing null makes getFile build a child named "null", and its parent is the recordings
        // folder itself; for example, /sd/recordings/null gives /sd/recordings.
        File baseFolder = getFile(null);
        return baseFolder != null ? baseFolder.getParentFile() : null;
    }

    private File getFile(String fileName) throws FileManagerException {
        File folder = getFolder();
        return folder != null ? new File(folder.getAbsolutePath() + File.separator + fileName) : null;
    }

    private File getFolder() throws FileManagerException {
        String sdCardPath = System.getenv(ENVIRONMENT);
        // An empty first variable falls through to the second, the same lookup as in
        // getSpaceAvailable.
        if (TextUtils.isEmpty(sdCardPath)) {
            sdCardPath = System.getenv(ENVIRONMENT2);

        }
        // If both variables are unset, sdCardPath is null, and File(String, String) then treats
        // FOLDER_NAME alone as a relative path.
        File baseSdCard = new File(sdCardPath, FOLDER_NAME);
        return new File(baseSdCard.getAbsolutePath());
    }

    private void toCursor(MatrixCursor cursor, String[] names, String[] mimes, File folder) {
        // names and mimes are read in pairs, so both arrays must have the same length.
        for (int i = 0; i < names.length; i++) {
            cursor.addRow(toCursorRow(folder, names[i], mimes[i]));
        }
    }

    private void toCursor(MatrixCursor cursor, String fileName, String especialMime, File folder) {
        cursor.addRow(toCursorRow(folder, fileName, especialMime));
    }

    private String[] toCursorRow(File folder, String fileName, String mime) {
        // The name and mime are joined to find the file, so mime acts as a suffix, such as an
        // extension or an empty string.
        File file = new File(folder, fileName + mime);
        boolean isDirectory = file.isDirectory();
        // The column order matches SdCardStorage.createCursor: name, folder path, size,
        // last-modified time, directory flag. Directories report size 0 and flag 1, and the path
        // column holds the containing folder, not the file.
        String[] row = new String[]{
                fileName + mime,
                folder.getAbsolutePath(),
                String.valueOf(isDirectory ? 0 : file.length()),
                String.valueOf(file.lastModified()),
                String.valueOf(isDirectory ? 1 : 0)
        };
        return row;
    }
}
