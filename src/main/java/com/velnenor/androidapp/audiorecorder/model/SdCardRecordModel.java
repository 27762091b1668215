/*
 * Stores voice recordings in app-private SD card storage through the FileModel base. When the
 * model is created, it adds an empty .nomedia file to its folder. Disk space info combines fixed
 * thresholds with the measured free space and must not be requested on the main thread.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.model.FileModel;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.common.model.file.FileManager;
import com.velnenor.androidapp.common.model.file.FileManagerException;

import java.io.IOException;

/**
 * File model for sdcard recordings.
 */
public class SdCardRecordModel extends FileModel {

    public static final String MODEL_NAME = "voice recordings";

    private static final FileManager.StorageType STORAGE_TYPE = FileManager.StorageType.SDCARD_PRIVATE;

    /**
     * @param context       {@link Context}
     * @param fileManager   {@link FileManager}
     * @param authority     the FileProvider authority
     */
    public SdCardRecordModel(Context context, FileManager fileManager, String authority) {
        super(context, fileManager, authority);
    }

    @Override
    public void onCreateModel() {
        super.onCreateModel();
        try {
            // Failure to create .nomedia is swallowed, so model creation still succeeds without
            // it.
            createEmptyFile(getModelName(), ".nomedia");
        } catch (IOException | FileManagerException e) {
            // Ignored if .nomedia cannot be created
        }
    }

    @Override
    public DiskSpaceInfo getDiskSpaceInfo() {
        // The main thread is detected by comparing the current thread's name with the main looper
        // thread's name, because measuring free space touches the disk.
        if(TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        long freeSpace = getFreeSpace();
        // The first two arguments are fixed constants; only the third, the free space, is measured
        // on each call.
        return new DiskSpaceInfo(20971520L, 26214400L, freeSpace);
    }

    @Override
    protected FileManager.StorageType getStorageType() {
        return STORAGE_TYPE;
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }
}
