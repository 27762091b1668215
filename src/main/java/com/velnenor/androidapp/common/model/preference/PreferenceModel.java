/*
 * Base for models stored in SharedPreferences. Reads go through a preferences handle that is
 * fetched from the manager once and then kept, while each write gets a fresh editor. Deleting the
 * model wipes its whole preferences file and then signals a change.
 */
package com.velnenor.androidapp.common.model.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenor.androidapp.common.model.Model;

public abstract class PreferenceModel extends Model {

    private final PreferenceManager mManager;
    private SharedPreferences mPreferences;

    public PreferenceModel(Context context, PreferenceManager manager) {
        super(manager);
        mManager = manager;
    }

    protected SharedPreferences getPreferences() {
        if (mPreferences == null) {
            mPreferences = mManager.getPreferences(this);
        }
        return mPreferences;
    }

    protected SharedPreferences.Editor getPreferencesEditor() {
        return mManager.getPreferencesEditor(this);
    }

    @Override
    public void onCreateModel() {

    }

    @Override
    public void onDeleteModel() {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.clear();
        // commit writes to storage before returning, so the file is already empty when the change
        // is signalled.
        editor.commit();
        addNotifyChange();
    }

}
