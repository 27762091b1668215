package com.velnenor.androidapp.common.model.file.sdcard;

import android.database.Cursor;
import android.net.Uri;

import com.velnenor.androidapp.common.model.file.FileManagerException;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface that has methods to support every device in the SD card model.
 */
public interface SdCardInterface {
    /**
     * Gets the stream to read the file.
     * @param fileName The file to be managed.
     * @return The stream to read the file.
     * @throws FileNotFoundException if the file not exists.
     */
    InputStream getInputStream(String fileName) throws FileNotFoundException;
    /**
     * Gets the stream to write on file.
     * @param fileName File name
     * @param mimeType Mime of file
     * @return The OutputStream to write on the file.
     * @throws FileNotFoundException if the file not exists.
     */
    OutputStream getOutputStream(String fileName, String mimeType) throws FileNotFoundException;
    /**
     * Create a list of files included in the repository.
     * @param folderName The folder to be managed.
     * @return The list of files found.
     * @throws FileManagerException if something went wrong while listing the files.
     */
    Cursor listFiles(String folderName) throws FileManagerException;
    /**
     * Get path of file in external storage
     * @param fileName name of file
     * @param folderName name of folder
     * @param mimeType type of content that is written
     * @return path of file
     * @throws FileManagerException if something is wrong with the file
     */
    String getFilePath(String fileName, String folderName, String mimeType)
            throws FileManagerException;
    /**
     * Delete file from path
     * @param folderName folder name
     * @param fileName file name
     * @return file was deleted or not
     * @throws FileManagerException when file is not exist
     */
    boolean deleteFile(String folderName, String fileName) throws FileManagerException;

    /**
     * Rename file
     * @param folderName name of folder
     * @param fileName name of file
     * @param newFileName new name of file
     * @return result of operation
     * @throws FileManagerException when file is not exist
     */
    Cursor renameFile(String folderName, String fileName, String newFileName)
            throws FileManagerException;
    /**
     * Gets the total space available.
     * @return Total space available.
     */
    long getSpaceAvailable();
    /**
     * Create external storage folder
     * @return if folder was created or not
     * @throws FileManagerException if folder exists
     */
    boolean onCreate() throws FileManagerException;
    /**
     * Get file size
     * @param fileName file name
     * @return size of file
     */
    long getFileSize(String fileName);
    /**
     * Check if external storage folder is available.
     * @param modelName name of folder
     * @return available or not
     */
    StorageState isAvailable(String modelName);
    /**
     * Create file on external storage and copy data from stream
     * @param fileName name of file
     * @param mimeType type of content
     * @param streamData data
     * @return cursor with file data
     * @throws FileManagerException when cannot write on file
     */
    Cursor createFile(String fileName, String mimeType, InputStream streamData)
            throws FileManagerException;
    /**
     * Method to obtain the file uri
     * @param fileName Name of file
     * @param mimeType Type of file
     * @return Uri file to be saved
     * @throws FileNotFoundException exception in case that the file could not be found
     */
    Uri getFileUri(String fileName, String mimeType) throws FileNotFoundException;

    /**
     * Method that checks if the SD card path contains any
     * @return true if it does contain a path to SD card, otherwise false
     */
    boolean sdCardPathExists();
}
