/*
 * Hands out one private SharedPreferences file per model, named by this manager's getName() and
 * the model's name joined by an underscore. The inherited checkVersion runs once, before the first
 * file is opened.
 */
package com.velnenor.androidapp.common.model.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenor.androidapp.common.model.Model;
import com.velnenor.androidapp.common.model.ModelManager;

public class PreferenceManager extends ModelManager {
    boolean isVersionCheched;

    public PreferenceManager(Context context, int version) {
        super(context, context.getPackageName(), version);
    }

    public SharedPreferences getPreferences(Model model) {
        // The flag is set before checkVersion is called, so the check is not repeated even if it
        // throws.
        if (!isVersionCheched) {
            isVersionCheched = true;
            checkVersion();
        }
        return getContext().getSharedPreferences(
                getName() + "_" + model.getModelName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getPreferencesEditor(Model model) {
        return getPreferences(model).edit();
    }
}
