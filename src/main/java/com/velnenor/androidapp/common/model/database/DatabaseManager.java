package com.velnenor.androidapp.common.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnenor.androidapp.common.model.Model;
import com.velnenor.androidapp.common.model.ModelManager;

import java.util.ArrayList;

/**
 * Used to create and maintain a database.
 */
public class DatabaseManager extends ModelManager {

    /**
     * Created once per setup; destroyDatabaseAndCreateNew closes it and builds a fresh helper so
     * the deleted file is reopened and recreated on next access.
     */
    private SQLiteOpenHelper mDbHelper;

    /**
     * Last handle obtained from the helper or passed to a lifecycle callback; execSQL runs against
     * it and does nothing while it is still null.
     */
    private SQLiteDatabase mDatabase;

    public DatabaseManager(Context context, String name, int version) {
        super(context, name, version);
        setupDatabase();
    }

    private void setupDatabase() {
        // Only builds the helper; the database file is opened lazily on the first
        // getReadableDatabase or getWritableDatabase call.
        mDbHelper = new DatabaseHelper(getContext(), getName(), getVersion());
    }

    /**
     * Deletes the current database and creates a new one.
     */
    public void destroyDatabaseAndCreateNew() {
        // Handles must be closed before the file is deleted, otherwise the open connection keeps
        // using the removed file.
        close();
        getContext().deleteDatabase(getName());
        setupDatabase();
    }

    private void close() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }

        if (null != mDbHelper) {
            mDbHelper.close();
        }
    }

    /**
     * Query the requested database table, and get a Cursor with the result.
     *
     * @param model The model to notify if the data changed.
     * @param columnNames The requested columns.
     * @param selectStr the data selection string to filter on.
     * @param selectArgs The arguments for the selectStr.
     * @param groupBy The grouping required, null for no grouping.
     * @param columnSortOrder The sort order, null for no sorting.
     *
     * @see SQLiteDatabase#query(String, String[], String, String[], String, String, String)
     *
     * @return The result, null for error.
     */
    protected Cursor query(Model model, String[] columnNames, String selectStr, String selectArgs[],
            String groupBy, String columnSortOrder) throws SQLiteException {
        // Reassigning on every call keeps mDatabase pointing at the handle that execSQL will later
        // use.
        mDatabase = mDbHelper.getReadableDatabase();
        Cursor cursor = mDatabase.query(model.getModelName(), columnNames, selectStr, selectArgs,
                groupBy, null, columnSortOrder);
        // Connect this cursor to the URI so we get a callback if data at
        // contentUri changes.
        if (null != cursor) {
            // Registers the model's Uri so observers of that Uri get change callbacks on this
            // cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), model.getUri());
            try {
                // SQLite cursors run lazily; counting here makes a bad statement fail now, inside
                // the catch, instead of on the caller's first read.
                cursor.getCount(); // force evaluation of the cursor
            } catch (SQLiteException ex) {
                // The cursor is dropped without being closed; callers only ever see a null result
                // for a statement that failed on evaluation.
                cursor = null; // If the SQL statement is incorrect, something
                // bad has happened.
            }
        }
        return cursor;
    }

    /**
     * Query the requested database table, and get a Cursor with the result.
     *
     * @param model The model to notify if the data changed.
     * @param query The raw SQL query.
     * @param selectArgs The arguments for the query.
     *
     * @return The result, null for error.
     */
    protected Cursor query(Model model, String query, String[] selectArgs)
            throws SQLiteException {
        mDatabase = mDbHelper.getReadableDatabase();
        Cursor cursor = mDatabase.rawQuery(query, selectArgs);
        // Connect this cursor to the URI contentUri
        if (null != cursor) {
            cursor.setNotificationUri(getContext().getContentResolver(), model.getUri());
            try {
                cursor.getCount(); // force evaluation of the cursor
            } catch (SQLiteException ex) {
                cursor = null; // If the SQL statement is incorrect, something
                // bad has happened.
            }
        }
        return cursor;
    }

    /**
     * Insert a record to the requested database table
     *
     * @param model The model to notify if the data changed.
     * @param insertVals A set of column_name/value pairs to insert
     *
     * @return True if the query was successful. Otherwise false.
     */
    protected boolean insert(Model model, ContentValues insertVals) throws SQLiteException {
        // Stays false when insert reports -1, so no change notification is sent for a rejected
        // row.
        boolean success = false;
        mDatabase = mDbHelper.getWritableDatabase();
        try {
            // Marked successful even when the row was rejected; the transaction only rolls back if
            // insert throws.
            mDatabase.beginTransaction();
            if (-1 < mDatabase.insert(model.getModelName(), null, insertVals)) {
                success = true;
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        if (success) {
            model.addNotifyChange();
        }
        return success;
    }

    /**
     * Insert records to the database. Starting a new transaction during this insert, and the insert
     * is done as one operation.
     *
     * @param model The model to notify if the data changed.
     * @param operations The insert and update operations.
     *
     * @return True if the query was successful. Otherwise false.
     */
    protected boolean insert(Model model, ArrayList<OperationArgs> operations)
            throws SQLiteException {
        // Every operation is an upsert: update when its selection matches a row, insert otherwise,
        // all inside one transaction.
        mDatabase = mDbHelper.getWritableDatabase();

        int batchNum = operations.size();
        int resultOk = 0;

        OperationArgs operation;

        final String[] projection = new String[] {
            "_ID"
        };

        // The transaction is committed even when some operations report failure; only an exception
        // rolls the whole batch back.
        mDatabase.beginTransaction();
        try {
            for (int i = 0; i < batchNum; i++) {
                operation = operations.get(i);
                Cursor cursor = null;

                try {
                    // This nested query reuses the writable connection, so it sees rows written
                    // earlier in the same transaction.
                    cursor = query(model, projection, operation.getSelection(),
                            operation.getSelectionArgs(), null, null);
                    // A null cursor from a failed lookup counts as no rows, so the operation falls
                    // through to an insert.
                    int rows = null != cursor ? cursor.getCount() : 0;

                    long ri = -1;
                    if (rows > 0) {
                        ri = mDatabase.update(model.getModelName(), operation.getValues(),
                                operation.getSelection(), operation.getSelectionArgs());
                    } else {
                        ri = mDatabase.insert(model.getModelName(), null, operation.getValues());
                    }
                    // update returns the affected row count and insert the row id, so 0 or more
                    // means success and -1 means a rejected insert.
                    if (ri >= 0) {
                        resultOk++;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        // Notification fires only when every operation succeeded; an empty list gives 0 == 0 and
        // still notifies.
        if (resultOk == batchNum) {
            model.addNotifyChange();
            return true;
        }
        return false;
    }

    /**
     * Insert or update a record to the model.
     *
     * @param model The model to notify if the data changed.
     * @param operation The insert and update operation.
     *
     * @return True if the query was successful. Otherwise false.
     */
    protected boolean insert(Model model, OperationArgs operation) throws SQLiteException {
        // Single upsert: update when the selection matches an existing row, otherwise insert the
        // values as a new row.
        mDatabase = mDbHelper.getWritableDatabase();

        final String[] projection = new String[] {
            "_ID"
        };

        mDatabase.beginTransaction();
        long ri = -1;
        try {
            Cursor cursor = null;
            int rows = 0;
            try {
                cursor = query(model, projection, operation.getSelection(),
                        operation.getSelectionArgs(), null, null);
                if (null != cursor) {
                    rows = cursor.getCount();
                }
            } catch (SQLiteException ex) {
                // A failed lookup is treated as no existing row.
                rows = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (rows > 0) {
                ri = mDatabase.update(model.getModelName(), operation.getValues(),
                        operation.getSelection(), operation.getSelectionArgs());
            } else {
                ri = mDatabase.insert(model.getModelName(), null, operation.getValues());
            }
            // Committed whatever the outcome of update or insert; only an exception skips this and
            // rolls back.
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }

        // An update matching zero rows returns 0 and still counts as success here.
        if (ri >= 0) {
            model.addNotifyChange();
            return true;
        }
        return false;
    }

    /**
     * Replace a record in the requested database table.
     *
     * @param model The model to notify if the data changed.
     * @param updateVals A set of column_name/value pairs to replace
     * @param whereStr Not used.
     * @param whereArgs Not used.
     *
     * @return True if the query was successful. Otherwise false.
     */
    protected boolean replace(Model model, ContentValues updateVals,
            String whereStr, String[] whereArgs) throws SQLiteException {
        boolean success = false;
        mDatabase = mDbHelper.getWritableDatabase();

        try {
            mDatabase.beginTransaction();
            // Replace deletes any row conflicting on a unique key and inserts the values, so the
            // where arguments are not needed; -1 means failure.
            boolean replaceOK = mDatabase
                    .replace(model.getModelName(),
                            null, updateVals) >= 0;
                    if (replaceOK) {
                        success = true;
                    }
            mDatabase.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            success = false;
        } finally {
            mDatabase.endTransaction();
        }
        if (success) {
            model.addNotifyChange();
        }
        return success;
    }

    /**
     * Update a record in the requested database table.
     *
     * @param model The model to notify if the data changed.
     * @param updateVals A set of column_name/value pairs to update
     * @param selectStr The WHERE clause to use when selecting records.
     * @param selectArgs The arguments for the selectStr.
     *
     * @return True if the query was successful. Otherwise false.
     */
    protected boolean update(Model model, ContentValues updateVals,
            String selectStr, String[] selectArgs) throws SQLiteException {
        boolean success = false;
        mDatabase = mDbHelper.getWritableDatabase();

        try {
            mDatabase.beginTransaction();
            boolean updateOK =
                    mDatabase.update(model.getModelName(), updateVals, selectStr, selectArgs) > 0;
            if (updateOK) {
                success = true;
            }
            mDatabase.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            success = false;
        } finally {
            mDatabase.endTransaction();
        }
        if (success) {
            model.addNotifyChange();
        }
        return success;
    }

    /**
     * Delete a record in the requested database table.
     *
     * @param model The model to notify if the data changed.
     * @param selectStr The WHERE clause to use when selecting records.
     * @param selectArgs The arguments for the selectStr.
     *
     * @return True if the query was successful. Otherwise false.
     */
    protected boolean delete(Model model, String selectStr, String[] selectArgs)
            throws SQLiteException {
        boolean success = false;
        mDatabase = mDbHelper.getWritableDatabase();

        try {
            mDatabase.beginTransaction();
            // Deleting zero rows returns false, so deleteAll on an empty table reports failure.
            boolean delOk = mDatabase.delete(model.getModelName(), selectStr, selectArgs) > 0;
            if (delOk) {
                success = true;
            }
            mDatabase.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            success = false;
        } finally {
            mDatabase.endTransaction();
        }
        if (success) {
            model.addNotifyChange();
        }
        return success;
    }

    /**
     * Execute an SQL statement on the model after it has been created.
     *
     * @param sql The SQL statement to be executed.
     */
    protected void execSQL(String sql) throws SQLiteException {
        // Before the first open or lifecycle callback there is no handle and the statement is
        // silently skipped.
        if (null != mDatabase) {
            mDatabase.execSQL(sql);
        }
    }

    /**
     * Execute an SQL statement on the model after it has been created.
     *
     * @param sql The SQL statement to be executed
     * @param args The arguments in the SQL statement
     */
    protected void execSQL(String sql, String[] args) throws SQLiteException {
        if (null != mDatabase) {
            mDatabase.execSQL(sql, args);
        }
    }

    /**
     * Open helper that forwards the database lifecycle to the manager.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, int databaseVersion) {
            super(context, name, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Stored before the hooks run so execSQL inside onCreateModel targets the database
            // being created.
            mDatabase = db;
            onCreateModel();
            onModelCreated();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
            mDatabase = db;
            onUpgradeModel(oldVersion, currentVersion);
            // Callbacks for create, upgrade and downgrade all end in onModelCreated; onOpen then
            // calls it again for writable databases.
            onModelCreated();
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
            mDatabase = db;
            onDowngradeModel(oldVersion, currentVersion);
            onModelCreated();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            mDatabase = db;
            // A read-only open cannot run schema statements, so onModelCreated is only called for
            // writable ones.
            if (!db.isReadOnly()) {
                onModelCreated();
            }
        }
    }
}
