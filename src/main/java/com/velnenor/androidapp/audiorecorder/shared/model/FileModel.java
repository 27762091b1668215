package com.velnenor.androidapp.audiorecorder.shared.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.common.model.file.FileManager;
import com.velnenor.androidapp.common.model.file.FileManagerException;
import com.velnenor.androidapp.common.model.file.FileStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides functionality related to managing files
 */
public abstract class FileModel extends FileStorage {

    public static final String CURSOR_COLUMN_NAME = "name";
    public static final String CURSOR_COLUMN_PATH ="path";
    public static final String CURSOR_COLUMN_SIZE ="size";
    public static final String CURSOR_COLUMN_TIMESTAMP = "timestamp";
    public static final String CURSOR_COLUMN_IS_DIRECTORY = "is_directory";

    /**
     * The minimum free space is 100 MiB (104857600 bytes) and the low-space threshold is 110 MiB.
     */
    private static final long MIN_FREE_SPACE = 1024l * 1024l * 100l;
    private static final long LOW_FREE_SPACE = 1024l * 1024l * 110l;
    private static final int END_OF_FILE = -1;
    private static final int BUFFER = 16 * 1024;

    private final String mFileProviderAuthority;

    public FileModel(Context context, FileManager fileManager, String fileProviderAuthority) {
        super(context, fileManager);
        mFileProviderAuthority = fileProviderAuthority;
    }

    @Override
    public void onCreateModel() {
        super.onCreateModel();
    }

    @Override
    public void onUpgradeModel(int oldVersion, int currentVersion) {
    }

    /**
     * Verifies if a file exist.
     *
     * @param entry Entry which points to the file
     * @return true if the file exist
     * @throws FileManagerException
     */
    @WorkerThread
    public boolean fileExists(@NonNull Entry entry) throws FileManagerException {
        return fileExists(getModelName(), entry.getName());
    }

    /**
     * Returns the file which is saved with a certain entry
     * @param entry The entry with the file
     * @return the file of the entry
     * @throws IOException
     * @throws FileManagerException
     */
    @WorkerThread
    public File getFile(@NonNull Entry entry) throws IOException, FileManagerException {
        return getFile(getModelName(), entry.getName());
    }

    /**
     * Generates an InputStream for a certain file.
     *
     * @param entry The Entry containing the file.
     * @return an InputStream for the data inside the file.
     * @throws IOException
     * @throws FileManagerException
     */
    @WorkerThread
    public InputStream getInputStream(@NonNull Entry entry) throws IOException, FileManagerException {
        // Returns null when there is no file. If opening the file fails, that failure is swallowed
        // and null is returned as well.
        File file = getFile(getModelName(), entry.getName());
        InputStream in = null;
        if (file != null) {
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // Files should be valid since they come from getFile
                // so this exception should not be thrown.
            }
        }
        return in;
    }

    /**
     * Method to get the Uri from the FileProvider.
     * @param entry Entity that contains the AudioRecord.
     * @return the Uri of the file.
     */
    public Uri getUri(@NonNull Entry entry) throws IOException, FileManagerException {
        File file = getFile(getModelName(), entry.getName());
        return file != null ? FileProvider.getUriForFile(getContext(),
                mFileProviderAuthority, file) : null;
    }

    /**
     * Deletes a certain file.
     *
     * @param entry The entry that points to the file.
     * @throws IOException
     * @throws FileManagerException
     */
    @WorkerThread
    public void deleteFile(@NonNull Entry entry) throws IOException, FileManagerException {
        // The lock keeps deletes and renames from interleaving with other locked file operations.
        lock();
        try {
            deleteFile(getModelName(), entry.getName());
        } finally {
            unlock();
        }
    }

    /**
     * Method to rename an entry and return the newEntry with the new name.
     * @param entry Entry that points to the file.
     * @param newName New name of the file including extension.
     * @return the newEntry with the new name.
     * @throws IOException
     * @throws FileManagerException
     */
    @WorkerThread
    public Entry rename(@NonNull Entry entry, @NonNull String newName) throws IOException,
            FileManagerException {
        lock();
        try {
            // The file is renamed before the copy, so a failed rename throws and no new Entry is
            // returned.
            rename(getModelName(), entry.getName(), newName);
            Entry newEntry = entry.copy();
            newEntry.setName(newName);
            return newEntry;
        } finally {
            unlock();
        }
    }

    /**
     * Gets the full path of a file name
     * @param filename The filename of the file
     * @return The file path
     * @throws IOException
     * @throws FileManagerException
     */
    @WorkerThread
    public String getFilePath(@NonNull String filename) throws IOException, FileManagerException {
        // If the file does not exist yet, an empty one is created so that the returned path always
        // points to a real file.
        File file = getFile(getModelName(), filename);
        String path = null;
        if (file != null) {
            if (file.exists()) {
                path = file.getAbsolutePath();
            } else {
                path = createEmptyFile(getModelName(), filename);
            }
        }
        return path;
    }

    @WorkerThread
    public OutputStream getOutputStream(@NonNull Entry entry) throws IOException,
            FileManagerException {
        // Opens in append mode, so writing again to an existing file adds to it instead of
        // replacing it.
        return new FileOutputStream(getFile(entry), true);
    }

    /**
     * Lists all files inside the model directory
     * @return The list of files with its corresponding size and last modified.
     * The list is returned as a cursor
     * @throws IOException
     */
    @WorkerThread
    public Cursor listFiles() throws IOException {
        MatrixCursor cursor = createCursor();
        try {
            File baseFolder = getBaseFolder();
            if (baseFolder != null) {
                listFiles(baseFolder, cursor);
            }
        } catch (FileManagerException e) {
            // Nothing to do, cursor is already empty.
        }
        // Moves the cursor before the first row so that a moveToNext loop also reads row 0.
        cursor.moveToPosition(-1); // So iteration starts at 0
        return cursor;
    }

    private MatrixCursor createCursor() {
        return new MatrixCursor(
                new String[] {
                    CURSOR_COLUMN_NAME,
                    CURSOR_COLUMN_PATH,
                    CURSOR_COLUMN_SIZE,
                    CURSOR_COLUMN_TIMESTAMP,
                    CURSOR_COLUMN_IS_DIRECTORY
                }
        );
    }

    @WorkerThread
    private File getBaseFolder() throws IOException, FileManagerException {
        File baseFolder = null;
        // A null name asks for the model entry itself, and its parent is the folder that holds all
        // files.
        File model = getFile(getModelName(), null);
        if (model != null) {
            baseFolder = model.getParentFile();
        }
        return baseFolder;
    }

    @WorkerThread
    private void listFiles(@NonNull File folder, @NonNull MatrixCursor cursor) {
        if (folder.exists() && folder.isDirectory()) {
            String[] children = folder.list();
            if (children != null) {
                for (String child : children) {
                    cursor.addRow(toCursorRow(folder, child));
                }
            }
        }
    }

    private String[] toCursorRow(@NonNull File folder, @NonNull String child) {
        File file = new File(folder, child);
        boolean isDirectory = file.isDirectory();
        // Directories report a size of 0; the flag is stored as "1" or "0" because every cursor
        // column is a string.
        long length = isDirectory ? 0 : file.length();
        return new String[] {
                child,
                folder.getAbsolutePath(),
                String.valueOf(length),
                String.valueOf(file.lastModified()),
                String.valueOf(isDirectory ? 1 : 0)
        };
    }

    /**
     * Returns the free space of the file system
     *
     * @return the free space of the file system
     */
    @WorkerThread
    public long getFreeSpace() {
        long freeSpace = 0;
        try {
            // A null result from getFile leaves parent null, so freeSpace stays 0.
            File parent = getBaseFolder();
            if (parent != null) {
                freeSpace = parent.getFreeSpace();
            }
        } catch (IOException|FileManagerException e) {
            // Nothing to do, freeSpace is 0 if something goes wrong
        }

        return freeSpace;
    }

    @WorkerThread
    public DiskSpaceInfo getDiskSpaceInfo() {
        long freeSpace = getFreeSpace();
        return new DiskSpaceInfo(MIN_FREE_SPACE, LOW_FREE_SPACE, freeSpace);
    }

    /**
     * Saves a file from an input stream
     *
     * @param entry The entry which contains the file
     * @param inputStream Input stream of the file
     * @return The Cursor pointing to the saved file
     * @throws FileManagerException
     */
    @WorkerThread
    public Cursor saveFile(@NonNull Entry entry, @NonNull InputStream inputStream) throws FileManagerException {
        MatrixCursor cursor = createCursor();
        byte data[] = new byte[BUFFER];
        OutputStream outputStream = null;
        try {
            outputStream = getOutputStream(entry);
            int count;
            // Reads until end of stream, writing only the bytes read each time, so a short last
            // read does not write stale data.
            while ((count = inputStream.read(data)) != END_OF_FILE) {
                outputStream.write(data, 0, count);
            }
            outputStream.flush();
            File file = getFile(entry);
            cursor.addRow(toCursorRow(file.getParentFile(), file.getName()));
            cursor.moveToFirst();
        } catch (IOException|FileManagerException e) {
            // Any failure deletes the partial file and rethrows it as a FileManagerException. The
            // stream is still closed in finally.
            silentDelete(entry);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // Nothing to do
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // Nothing to do
                }
            }
        }
        return cursor;
    }

    @WorkerThread
    private void silentDelete(@NonNull Entry entry) throws FileManagerException {
        try {
            deleteFile(entry);
            // Thrown after a successful delete so the caller learns that the save failed. If the
            // delete itself fails with an IOException, nothing is thrown and the caller receives
            // an empty cursor.
            throw new FileManagerException("Error on save file");
        } catch (IOException e) {
            // Nothing to do
        }
    }

    /**
     * Returns the full path to the parent directory of this models files.
     *
     * @return the full path to the parent directory of this models files.
     */
    @WorkerThread
    public String getParentLocation() {
        String location = null;
        try {
            File parent = getBaseFolder();
            if (parent != null) {
                location = parent.getAbsolutePath();
            }
        } catch (IOException|FileManagerException e) {
            // Nothing to do, location is null if an exception occurs.
        }
        return location;
    }

    @WorkerThread
    public long getFileSize(@NonNull Entry entry) {
        long result = 0;
        try {
            File file = getFile(entry);
            if (file != null) {
                result = file.length();
            }
        } catch (IOException|FileManagerException e) {
            // Nothing to do, result is 0 if an exception occurs.
        }
        return result;
    }

    @Override
    protected abstract FileManager.StorageType getStorageType();

    @Override
    public abstract String getModelName();

    public void refresh() {
        // Make sure we've got a folder to return, if required
        onCreateModel();
    }

    /**
     * Counts the model as available only when a parent folder can be resolved; any failure during
     * that lookup counts as unavailable.
     */
    public boolean isAvailable() {
        // Correct functioning of FileManager, when calling getParentLocation, will cause it to
        // return the parent folder for the model indirectly telling us 'available'.
        return !TextUtils.isEmpty(getParentLocation());
    }
}
