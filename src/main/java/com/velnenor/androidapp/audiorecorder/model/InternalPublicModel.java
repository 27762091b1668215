/*
 * Names the "music recordings" folder in external shared storage. Unlike the voice recordings
 * model, it places no .nomedia file, so its files are left visible to media scanning.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.shared.model.FileModel;
import com.velnenor.androidapp.common.model.file.FileManager;

public class InternalPublicModel extends FileModel {

    public static final String MODEL_NAME = "recordings/music recordings";
    private static final FileManager.StorageType STORAGE_TYPE = FileManager.StorageType.EXTERNAL_SHARED;

    public InternalPublicModel(Context context, FileManager fileManager, String authority) {
        super(context, fileManager, authority);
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
