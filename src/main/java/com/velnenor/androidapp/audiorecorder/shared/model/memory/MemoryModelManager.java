/*
 * Binds the ModelManager base to the fixed name "memory" and a version chosen by the caller;
 * everything else, including how the models are held, comes from ModelManager.
 */
package com.velnenor.androidapp.audiorecorder.shared.model.memory;

import android.content.Context;

import com.velnenor.androidapp.common.model.ModelManager;

/**
 * Manager of the models that live in memory only, such as the recorder and player state. Their
 * content is not stored and starts over with each process.
 */
public class MemoryModelManager extends ModelManager {

    private static final String NAME = "memory";

    public MemoryModelManager(Context context, int version) {
        super(context, NAME, version);
    }
}
