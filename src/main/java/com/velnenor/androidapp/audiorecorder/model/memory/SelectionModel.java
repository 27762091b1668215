/*
 * Tracks a set of selected entries and whether multiple selection is on, in memory only. Changing
 * the mode empties the set and raises a change notification. Adding or removing entries does not
 * notify.
 */
package com.velnenor.androidapp.audiorecorder.model.memory;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.common.model.Model;
import com.velnenor.androidapp.common.model.ModelManager;

import java.util.HashSet;
import java.util.Set;

public class SelectionModel extends Model {
    public static final String MODEL_NAME = "selection";

    private final Set<Entry> mSelectedEntries = new HashSet<>();
    private boolean mIsMultipleSelection;

    public SelectionModel(ModelManager modelManager) {
        super(modelManager);
    }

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

    public boolean isMultipleSelection() {
        return mIsMultipleSelection;
    }

    public void setMultipleSelection(boolean isMultipleSelection) {
        mIsMultipleSelection = isMultipleSelection;
        // Switching mode drops the current selection, even when the flag value is unchanged.
        mSelectedEntries.clear();
        addNotifyChange();
    }

    public void addEntry(Entry entry) {
        mSelectedEntries.add(entry);
    }

    public void removeEntry(Entry entry) {
        mSelectedEntries.remove(entry);
    }

    public Set<Entry> getEntries() {
        // Returns the live set, not a copy, so changes made through it alter the selection.
        return mSelectedEntries;
    }

    public boolean containsEntry(Entry entity) {
        return mSelectedEntries.contains(entity);
    }
}
