/*
 * Manages the "voice recordings" folder in external shared storage. When the model is created it
 * makes sure an empty .nomedia file exists there, which tells Android's media scanner not to index
 * the folder.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.shared.model.FileModel;
import com.velnenor.androidapp.common.model.file.FileManager;
import com.velnenor.androidapp.common.model.file.FileManagerException;

import java.io.IOException;

public class InternalPrivateModel extends FileModel {

    public static final String MODEL_NAME = "recordings/voice recordings";
    private static final FileManager.StorageType STORAGE_TYPE = FileManager.StorageType.EXTERNAL_SHARED;

    public InternalPrivateModel(Context context, FileManager fileManager, String authority) {
        super(context, fileManager, authority);
    }

    @Override
    public void onCreateModel() {
        super.onCreateModel();
        checkConstraints();
    }

    /**
     * Make sure that an empty {@code .nomedia} file is in the folder.
     */
    public void checkConstraints() {
        final String noMediaFileName = ".nomedia";

        // Failures to create the file are ignored, so creating the model never fails because of
        // this step.
        try {
            createEmptyFile(getModelName(), noMediaFileName);
        } catch (IOException e) {
            // NO-OP
        } catch (FileManagerException e) {
            // NO-OP
        }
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
