/*
 * Treats an SQL view as a DatabaseTable whose removal runs DROP VIEW on the model name in place of
 * the inherited table removal.
 */
package com.velnenor.androidapp.common.model.database;

import android.content.Context;

/**
 * Helper class for creating a model that is an SQL view over other tables of the same database.
 * Subclasses create the view in {@link #onCreateModel()} and, since a view has no rows of its
 * own, register the tables it reads with {@link #addNotificationTable(String)} in
 * {@link #onAttachModel()}, so a change in those tables is announced on the view too.
 */
public abstract class DatabaseView extends DatabaseTable {

    /**
     * IF EXISTS lets onDeleteModel run on a view that was never created.
     */
    private static final String DROP_VIEW = "DROP VIEW IF EXISTS ";

    /**
     * Only hands the context and manager to DatabaseTable; the view keeps no state of its own, so
     * its name and creation come from the subclass.
     */
    public DatabaseView(Context context, DatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    @Override
    public void onDeleteModel() {
        // A view is dropped with DROP VIEW; DROP TABLE fails on it.
        execSQL(DROP_VIEW + getModelName());
    }
}
