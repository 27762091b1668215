package com.velnenor.androidapp.common.model.file.sdcard;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.velnenor.androidapp.common.model.Model;
import com.velnenor.androidapp.common.model.ModelManager;
import com.velnenor.androidapp.common.model.file.FileManagerException;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Model facade that forwards every call to the API-specific SdCardInterface given at construction.
 */
public class SdCardStorage extends Model {

    /**
     * The model name is passed as the folder argument, but only some implementations use that
     * argument.
     */
    public static final String MODEL_NAME = "recordings";

    private static final String CURSOR_COLUMN_NAME = "name";
    private static final String CURSOR_COLUMN_PATH = "path";
    private static final String CURSOR_COLUMN_SIZE = "size";
    private static final String CURSOR_COLUMN_TIMESTAMP = "timestamp";
    private static final String CURSOR_COLUMN_IS_DIRECTORY = "is_directory";

    private final SdCardInterface mSdCardInterface;

    /**
     * Generate Sd card model based on Api level.
     * @param manager application model.
     * @param sdCardInterface The sd cad interface with the current interface implemented
     */
    public SdCardStorage(ModelManager manager, SdCardInterface sdCardInterface) {
        super(manager);
        mSdCardInterface = sdCardInterface;
    }

    /**
     * Gets the stream to read the file.
     * @param fileName The file to be managed.
     * @return The stream to read the file.
     * @throws FileNotFoundException Is something went wrong while opening the file
     */
    public InputStream getInputStream(String fileName) throws FileNotFoundException {
        return mSdCardInterface.getInputStream(fileName);
    }

    /**
     * Gets the stream to write on file.
     * @param fileName File name
     * @param mimeType Mime of file
     * @return The OutputStream to write on the file.
     * @throws FileNotFoundException if the file not exists.
     */
    public OutputStream getOutputStream(String fileName,
            String mimeType) throws FileNotFoundException {
        return mSdCardInterface.getOutputStream(fileName, mimeType);
    }

    /**
     * Method to obtain the file uri
     * @param fileName Name of file
     * @param mimeType Type of file
     * @return Uri file to be saved
     * @throws IOException exception in case that the file could not be found
     */
    public Uri getFileUri(String fileName, String mimeType) throws IOException {
        return mSdCardInterface.getFileUri(fileName, mimeType);
    }

    /**
     * Create a list of files included in the repository.
     * @return The list of files found.
     * @throws IOException If something goes wrong while looking for the folder.
     * @throws FileManagerException If something went wrong while listing the files.
     */
    public Cursor listFiles() throws IOException, FileManagerException {
        // SdCardLollipop ignores this name and reads its fixed subfolder.
        return mSdCardInterface.listFiles(getModelName());
    }

    /**
     * Get path of file in external storage
     * @param fileName name of file
     * @param mimeType type of content that is written
     * @return path of file
     * @throws FileManagerException if something is wrong with the file
     */
    public String getFilePath(String fileName, String mimeType) throws FileManagerException {
        return mSdCardInterface.getFilePath(fileName, getModelName(), mimeType);
    }

    /**
     * Delete file from path
     * @param folderName folder name
     * @param fileName file name
     * @return file was deleted or not
     * @throws FileManagerException when file is not exist
     */
    public boolean deleteFile(String folderName, String fileName) throws FileManagerException {
        return mSdCardInterface.deleteFile(folderName, fileName);
    }

    /**
     * Rename file
     * @param folderName name of folder
     * @param fileName name of file
     * @param newFileName new name of file
     * @return result of operation
     * @throws FileManagerException when file is not exist
     */
    public Cursor renameFile(String folderName, String fileName, String newFileName)
            throws FileManagerException {
        return mSdCardInterface.renameFile(folderName, fileName, newFileName);
    }

    /**
     * Gets the total space available.
     * @return Total space available.
     */
    public long getSpaceAvailable() {
        return mSdCardInterface.getSpaceAvailable();
    }

    /**
     * Create external storage folder
     * @throws IOException if occurred an exception during the configuration
     * @throws FileManagerException if folder exists
     */
    public void onCreate() throws IOException, FileManagerException {
        // The boolean result is discarded, so whether the folder was created is not visible to
        // callers.
        mSdCardInterface.onCreate();
    }

    /**
     * Get file size
     * @param fileName file name
     * @return size of file
     */
    public long getFileSize(String fileName) {
        return mSdCardInterface.getFileSize(fileName);
    }

    /**
     * Check storage state
     * @return State information.
     */
    public StorageState isAvailable() {
        return mSdCardInterface.isAvailable(getModelName());
    }

    /**
     * Create file on external storage and copy data from stream
     * @param fileName name of file
     * @param mimeType type of content
     * @param streamData data
     * @return cursor with file data
     * @throws FileManagerException when cannot write on file
     */
    public Cursor createFile(String fileName, String mimeType, InputStream streamData)
            throws FileManagerException {
        return mSdCardInterface.createFile(fileName, mimeType, streamData);
    }

    /**
     * Method that checks if the SD card path contains any
     * @return true if it does contain a path to SD card, otherwise false
     */
    public boolean sdCardPathExists() {
        return mSdCardInterface.sdCardPathExists();
    }

    @Override
    public void onCreateModel() {
        try {
            // SdCardKitKat always throws here, so model creation must swallow the exception to
            // keep working on that API range.
            mSdCardInterface.onCreate();
        } catch (FileManagerException e) {
            // Fail silently
        }
    }

    @Override
    public void onDeleteModel() {
        // No action needed
    }

    /**
     * Create information cursor for files.
     * @return The cursor for files information.
     */
    public static MatrixCursor createCursor() {
        // Column order is a contract with every toCursorRow implementation, which builds rows
        // positionally.
        return new MatrixCursor(new String[]{
                CURSOR_COLUMN_NAME, CURSOR_COLUMN_PATH, CURSOR_COLUMN_SIZE, CURSOR_COLUMN_TIMESTAMP,
                CURSOR_COLUMN_IS_DIRECTORY
        });
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }
}
