/*
 * Keeps one RecorderInfo reference for the Model base and swaps it whole through updateModel,
 * which then calls addNotifyChange; readers take the reference with getRecorderInfo. The name
 * "recorder" is what the base is given through getModelName. The create and delete hooks do
 * nothing, since the state lives only in the field and starts as a fresh RecorderInfo.
 */
package com.velnenor.androidapp.audiorecorder.shared.model.memory;

import com.velnenor.androidapp.common.model.Model;
import com.velnenor.androidapp.common.model.ModelManager;

/**
 * Holds the current recorder state in memory. The recorder service replaces it on each status
 * change, which notifies the observers of the model's URI so screens can reload it.
 */
public class RecorderModel extends Model {
    public static final String MODEL_NAME = "recorder";

    /**
     * Written by the recorder service thread and read by the UI, hence volatile.
     */
    private volatile RecorderInfo mRecorderInfo = new RecorderInfo();

    public RecorderModel(ModelManager modelManager) {
        super(modelManager);
    }

    /**
     * Nothing to set up: the field already holds a fresh RecorderInfo when the model is built.
     */
    @Override
    public void onCreateModel() {

    }

    @Override
    public void onDeleteModel() {

    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }

    /**
     * Gets the current recorder state; before any recording it has no entry and status STOPPED.
     *
     * @return the recorder info, never null.
     */
    public RecorderInfo getRecorderInfo() {
        return mRecorderInfo;
    }

    /**
     * Replaces the recorder state and notifies listeners. Changing the held RecorderInfo through
     * its setters does not notify.
     *
     * @param recorderInfo the new recorder state; null resets it to a fresh RecorderInfo.
     */
    public void updateModel(RecorderInfo recorderInfo) {
        mRecorderInfo = (recorderInfo != null) ? recorderInfo : new RecorderInfo();
        // Called after the assignment, so an observer that reloads on the notification reads the
        // new state rather than the old one.
        addNotifyChange();
    }
}
