/*
 * Keeps an in-memory list of Entry objects with no storage behind it, since the create and delete
 * hooks are empty. addEntries appends, duplicates included, until deleteAll clears the list.
 */
package com.velnenor.androidapp.audiorecorder.model.memory;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.common.model.Model;
import com.velnenor.androidapp.common.model.ModelManager;

import java.util.ArrayList;
import java.util.List;

public class PendingMoveModel extends Model {
    public static final String MODEL_NAME = "pending_move";
    private List<Entry> mEntries = new ArrayList<>();

    public PendingMoveModel(ModelManager modelManager) {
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

    public void deleteAll() {
        mEntries.clear();
    }

    public void addEntries(List<Entry> entries) {
        mEntries.addAll(entries);
    }

    public List<Entry> getEntries() {
        // Returns a new list, so callers can change it without altering the held list; the Entry
        // objects themselves are shared.
        return new ArrayList<>(mEntries);
    }
}
