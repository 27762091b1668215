/*
 * Tracks a named set of models and drives their create, upgrade, downgrade and ready callbacks
 * from a version kept in shared preferences. Models register by name in an insertion-ordered map,
 * and every lifecycle broadcast walks a copy of that map, so callbacks may add models meanwhile.
 * checkVersion runs at most once per instance and picks create, upgrade or downgrade from the
 * stored version. It then writes the new version and only afterwards tells every model it is
 * ready.
 */
package com.velnenor.androidapp.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a group of {@link Model}s that share one storage (a database, a preference set, a folder
 * or memory) and one version. Models are registered with {@link #addModel(Model)} and looked up by
 * the name they report through {@link Model#getModelName()}. The lifecycle callbacks are forwarded
 * to every registered model in the order the models were added.
 */
public class ModelManager {

    /**
     * Preference file where managers without their own versioning (files, preferences) keep the
     * version they were last created or upgraded with, one key per manager name.
     */
    private static final String VERSION_PREFERENCES = "model_manager_versions";

    /**
     * Stored version meaning the manager was never created on this device.
     */
    private static final int NO_VERSION = 0;

    private final Context mContext;

    private final String mName;

    private final int mVersion;

    /**
     * Keeps the insertion order, so tables are created before the views that read them.
     */
    private final Map<String, Model> mModels = new LinkedHashMap<>();

    /**
     * Set before the check runs, so a model that reaches the manager again while it is being
     * created does not start a second check.
     */
    private boolean mIsVersionChecked;

    /**
     * Creates a manager.
     *
     * @param context Any context; the application context is kept.
     * @param name The storage name (database file, preference or folder name).
     * @param version The version of the models; a change upgrades or downgrades them.
     */
    public ModelManager(Context context, String name, int version) {
        // getApplicationContext can return null for some contexts, so the given context is kept in
        // that case; a null context stays null.
        Context appContext = null != context ? context.getApplicationContext() : null;
        mContext = null != appContext ? appContext : context;
        mName = name;
        mVersion = version;
    }

    /**
     * @return The application context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return The storage name of this manager.
     */
    public String getName() {
        return mName;
    }

    /**
     * @return The version of the models in this manager.
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * Registers a model under its model name, replacing any model with the same name, and then
     * lets it attach to the models registered before it.
     *
     * @param model The model to add.
     */
    public void addModel(Model model) {
        synchronized (mModels) {
            // Example: adding a second model named entry replaces the first in the map, but the
            // new model keeps the first one's place in the iteration order.
            mModels.put(model.getModelName(), model);
        }
        // Called after the lock is released, so other threads can use the map while the model
        // attaches.
        model.onAttachModel();
    }

    /**
     * Looks a model up by name.
     *
     * @param modelName The name the model reports through {@link Model#getModelName()}.
     * @return The model, or null if no model has that name.
     */
    public Model getModel(String modelName) {
        synchronized (mModels) {
            return mModels.get(modelName);
        }
    }

    /**
     * Copies the models, so a callback may register or look up models while the list is walked.
     */
    private List<Model> getModels() {
        synchronized (mModels) {
            // The copy is taken under the lock, and the walk afterwards holds no lock.
            return new ArrayList<>(mModels.values());
        }
    }

    /**
     * Creates every model in the storage for the first time.
     */
    protected void onCreateModel() {
        // Follows insertion order, so a model added earlier is created before those added later.
        for (Model model : getModels()) {
            model.onCreateModel();
        }
    }

    /**
     * Tells every model that the storage is created and ready to use.
     */
    protected void onModelCreated() {
        for (Model model : getModels()) {
            model.onModelCreated();
        }
    }

    /**
     * Upgrades every model from a stored older version.
     *
     * @param oldVersion The version found in the storage.
     * @param currentVersion The version of this manager.
     */
    protected void onUpgradeModel(int oldVersion, int currentVersion) {
        for (Model model : getModels()) {
            model.onUpgradeModel(oldVersion, currentVersion);
        }
    }

    /**
     * Downgrades every model from a stored newer version.
     *
     * @param oldVersion The version found in the storage.
     * @param currentVersion The version of this manager.
     */
    protected void onDowngradeModel(int oldVersion, int currentVersion) {
        for (Model model : getModels()) {
            model.onDowngradeModel(oldVersion, currentVersion);
        }
    }

    /**
     * Compares the version stored for this manager with its own version, the way a database
     * helper does for a database file: models are created when nothing is stored, upgraded or
     * downgraded when the versions differ, and then told that they are created. The new version
     * is stored afterwards. Runs once per manager instance.
     */
    protected synchronized void checkVersion() {
        if (mIsVersionChecked) {
            return;
        }
        mIsVersionChecked = true;

        SharedPreferences preferences =
                mContext.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as NO_VERSION, meaning this manager name was never created here.
        int storedVersion = preferences.getInt(mName, NO_VERSION);

        // Example with version 3: stored 0 calls onCreateModel and stores 3; stored 2 calls
        // onUpgradeModel(2, 3) and stores 3; stored 4 calls onDowngradeModel(4, 3) and stores 3;
        // stored 3 changes nothing and writes nothing.
        if (NO_VERSION == storedVersion) {
            onCreateModel();
        } else if (storedVersion < mVersion) {
            onUpgradeModel(storedVersion, mVersion);
        } else if (storedVersion > mVersion) {
            onDowngradeModel(storedVersion, mVersion);
        }

        if (storedVersion != mVersion) {
            // commit writes synchronously, so the new version is stored before onModelCreated
            // runs.
            preferences.edit().putInt(mName, mVersion).commit();
        }

        // Runs on the first check whatever branch was taken, including when nothing changed.
        onModelCreated();
    }
}
