/*
 * Reuses all selection behaviour and only reports a different model name.
 */
package com.velnenor.androidapp.audiorecorder.model.memory;

import com.velnenor.androidapp.common.model.ModelManager;

public class TranscriptionSelectionModel extends SelectionModel {

    public static final String MODEL_NAME = "transcription_selection";

    public TranscriptionSelectionModel(ModelManager modelManager) {
        super(modelManager);
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }
}
