/*
 * Stands in for SD card access on devices where the factory picks it, meaning API levels from
 * KitKat up to, but not including, Lollipop. Every operation that would touch a file throws:
 * stream and URI calls throw FileNotFoundException and the rest throw FileManagerException.
 * Queries that cannot throw report an empty result instead: zero space, zero size, UNAVAILABLE and
 * false.
 */
package com.velnenor.androidapp.common.model.file.sdcard;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.velnenor.androidapp.common.model.file.FileManagerException;
import com.velnenor.androidapp.common.model.file.StorageState;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sd card model for kitKat devices or less.
 */
public class SdCardKitKat implements SdCardInterface {

    @Override
    public InputStream getInputStream(String fileName) throws FileNotFoundException {
        // FileNotFoundException is used because it is the only checked type the interface declares
        // for the stream and URI methods.
        throw new FileNotFoundException("SD Card not Supported");
    }

    @Override
    public OutputStream getOutputStream(String fileName, String mimeType)
            throws FileNotFoundException {
        throw new FileNotFoundException("SD Card not Supported");
    }

    @Override
    public Cursor listFiles(String folderName) throws FileManagerException {
        throw new FileManagerException("SD Card not Supported");
    }

    @Override
    public String getFilePath(String file, String folder, String mime)
            throws FileManagerException {
        throw new FileManagerException("SD Card not Supported");
    }

    @Override
    public boolean deleteFile(String folderName, String fileName) throws FileManagerException {
        throw new FileManagerException("SD Card not Supported");
    }

    @Override
    public Cursor renameFile(String folderName, String fileName, String newFileName)
            throws FileManagerException {
        throw new FileManagerException("SD Card not Supported");
    }

    @Override
    public long getSpaceAvailable() {
        // Returns 0 instead of throwing, since the interface declares no exception here.
        return 0;
    }

    @Override
    public boolean onCreate() throws FileManagerException {
        throw new FileManagerException("SD Card not Supported");
    }

    @Override
    public long getFileSize(String fileName) {
        return 0;
    }

    @Override
    public StorageState isAvailable(String modelName) {
        // UNAVAILABLE lets callers see the lack of support without catching an exception.
        return StorageState.UNAVAILABLE;
    }

    @Override
    public Cursor createFile(@NonNull String fileName, String mime,
            @NonNull InputStream streamData) throws FileManagerException {
        throw new FileManagerException("SD Card not Supported");
    }

    @Override
    public Uri getFileUri(String fileName, String mimeType) throws FileNotFoundException {
        throw new FileNotFoundException("SD Card not Supported");
    }

    /**
     * Check if SD Card and the folder created are available.
     * @return If SD card is available or not
     */
    @Override
    public boolean sdCardPathExists() {
        // False, so callers never take an SD card path as present on these devices.
        return false;
    }
}
