/*
 * Builds the app's data layer once and hands out its models. The constructor creates four managers
 * (database, preferences, files and in-memory state), passes each the same version number and
 * registers its models. Each getter then looks a model up by name in the manager that holds it and
 * casts it to its concrete type. A caller must use the manager that registered a model, so the
 * getters can only find what the constructor added.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velnenor.androidapp.audiorecorder.model.memory.PendingMoveModel;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerModel;
import com.velnenor.androidapp.audiorecorder.model.memory.SelectionModel;
import com.velnenor.androidapp.audiorecorder.model.memory.TranscriptionSelectionModel;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.MemoryModelManager;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderModel;
import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.file.FileManager;
import com.velnenor.androidapp.common.model.file.sdcard.SdCardModelFactory;
import com.velnenor.androidapp.common.model.file.sdcard.SdCardStorage;
import com.velnenor.androidapp.common.model.preference.PreferenceManager;

public class AuReModel {

    private static final String DATABASE_NAME = "audio_recorder.db";
    /**
     * One version number is shared by all four managers, so changing it affects the database, the
     * preferences, the file storage and the in-memory models together.
     */
    private static final int MODEL_VERSION = 11;
    private static final String FILE_STORAGE_NAME = "recordings";
    private static final String FILE_PROVIDER_AUTHORITY = "com.velnenor.androidapp.audiorecorder.fileprovider";

    private final DatabaseManager mDbManager;
    private final FileManager mFileManager;
    private final MemoryModelManager mMemoryModelManager;
    private final PreferenceManager mPreferenceManager;

    public AuReModel(Context context, FirebaseRemoteConfig firebaseRemoteConfig) {
        // The database manager is created before its models because each model's constructor takes
        // the manager as an argument; the other three managers follow the same order.
        mDbManager = new DatabaseManager(context, DATABASE_NAME, MODEL_VERSION);
        mDbManager.addModel(new EntryModel(context, mDbManager));
        mDbManager.addModel(new OperationModel(context, mDbManager));
        mDbManager.addModel(new AccountModel(context, mDbManager));
        mDbManager.addModel(new TimelineView(context, mDbManager));
        mDbManager.addModel(new TranscriptModel(mDbManager));

        mPreferenceManager = new PreferenceManager(context, MODEL_VERSION);
        mPreferenceManager.addModel(new SettingsModel(context, mPreferenceManager, firebaseRemoteConfig));

        mFileManager = new FileManager(context, FILE_STORAGE_NAME, MODEL_VERSION);
        // Both internal file models get the same provider authority, and their names start with
        // the same "recordings" string given to the file manager as its storage name.
        mFileManager.addModel(new InternalPublicModel(context, mFileManager, FILE_PROVIDER_AUTHORITY));
        mFileManager.addModel(new InternalPrivateModel(context, mFileManager, FILE_PROVIDER_AUTHORITY));
        // The SD card storage does not take the context itself; the factory builds the model that
        // it wraps from the context and the authority.
        mFileManager.addModel(new SdCardStorage(mFileManager,
                SdCardModelFactory.create(context, FILE_PROVIDER_AUTHORITY)));

        mMemoryModelManager = new MemoryModelManager(context, MODEL_VERSION);
        mMemoryModelManager.addModel(new RecorderModel(mMemoryModelManager));
        mMemoryModelManager.addModel(new SelectionModel(mMemoryModelManager));
        mMemoryModelManager.addModel(new TranscriptionSelectionModel(mMemoryModelManager));
        mMemoryModelManager.addModel(new PlayerModel(mMemoryModelManager));
        mMemoryModelManager.addModel(new PendingMoveModel(mMemoryModelManager));
    }

    public EntryModel getEntryModel() {
        // The lookup key is the model's public name constant, so it stays in step with the name
        // the model reports when it is registered.
        return (EntryModel) mDbManager.getModel(EntryModel.MODEL_NAME);
    }

    public AccountModel getAccountModel() {
        return (AccountModel) mDbManager.getModel(AccountModel.MODEL_NAME);
    }

    public SettingsModel getSettingsModel() {
        // These getters look models up with string literals instead of name constants, so each
        // literal must equal the name its model registers under for the lookup and cast to find
        // it.
        return (SettingsModel) mPreferenceManager.getModel("preferences");
    }

    public TranscriptModel getTranscriptionModel() {
        return (TranscriptModel) mDbManager.getModel("transcript");
    }

    public InternalPublicModel getInternalPublicModel() {
        return (InternalPublicModel) mFileManager.getModel(InternalPublicModel.MODEL_NAME);
    }

    public InternalPrivateModel getInternalPrivateModel() {
        return (InternalPrivateModel) mFileManager.getModel(InternalPrivateModel.MODEL_NAME);
    }

    public OperationModel getOperationModel() {
        return (OperationModel) mDbManager.getModel("operation");
    }

    public RecorderModel getRecorderModel() {
        return (RecorderModel) mMemoryModelManager.getModel("recorder");
    }

    public SelectionModel getSelectionModel() {
        return (SelectionModel) mMemoryModelManager.getModel("selection");
    }

    public TranscriptionSelectionModel getTranscriptionSelectionModel() {
        return (TranscriptionSelectionModel) mMemoryModelManager.getModel("transcription_selection");
    }

    public PlayerModel getPlayerModel() {
        return (PlayerModel) mMemoryModelManager.getModel("player");
    }

    public TimelineView getTimelineModel() {
        return (TimelineView) mDbManager.getModel("audio_list_view");
    }

    public SdCardStorage getSdCardStorage() {
        // This key is the same string as the file storage name, not a subfolder name like those of
        // the two internal models.
        return (SdCardStorage) mFileManager.getModel("recordings");
    }

    public PendingMoveModel getPendingMoveModel() {
        return (PendingMoveModel) mMemoryModelManager.getModel("pending_move");
    }
}
