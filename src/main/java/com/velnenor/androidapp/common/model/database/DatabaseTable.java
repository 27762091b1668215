package com.velnenor.androidapp.common.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import com.velnenor.androidapp.common.model.Model;

import java.util.ArrayList;

/**
 * Helper class for creating a model. A static model name constant and a Uri static constant should
 * be added in subclasses to refer to the model. This model will add itself to the list of models
 * to notify on change if any model has been added to the list using
 * {@link #addNotificationTable(String)} method.
 */
public abstract class DatabaseTable extends Model implements BaseColumns,
        Model.NotifyChangeListener {
    /**
     * IF EXISTS lets onDeleteModel run on a table that was never created.
     */
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * sqlite_sequence only exists once some table uses AUTOINCREMENT, so its presence is checked
     * before deleting from it.
     */
    private static final String HAS_SEQUENCE_QUERY = "SELECT CASE WHEN "
            + "(SELECT COUNT(*) FROM sqlite_master WHERE name = 'sqlite_sequence') > 0 "
            + "THEN 1 ELSE 0 END;";

    private final DatabaseManager mDbManager;

    public DatabaseTable(Context context, DatabaseManager databaseManager) {
        super(databaseManager);
        mDbManager = databaseManager;
    }

    @Override
    public String getModelName() {
        // Returns null; subclasses must supply the table name used in every statement.
        return null;
    }

    @Override
    public void onCreateModel() {

    }

    /**
     * Query the requested database model, and get a Cursor with the result.
     *
     * @param columnNames The requested columns.
     * @param selectStr the data selection string to filter on.
     * @param selectArgs The arguments for the selectStr.
     * @param groupBy The grouping required, null for no grouping.
     * @param columnSortOrder The sort order, null for no sorting.
     * @return The result, null for error.
     */
    @Nullable
    protected Cursor query(String[] columnNames, String selectStr, String selectArgs[],
            String groupBy, String columnSortOrder) {
        Cursor cursor = null;
        try {
            // A database that cannot be opened is deleted and recreated; this call still returns
            // null, so callers get no data from the failed attempt.
            cursor = mDbManager.query(
                    this, columnNames, selectStr, selectArgs, groupBy, columnSortOrder);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
        return cursor;
    }

    /**
     * Query the requested database model, and get a Cursor with the result.
     *
     * @param query The requested query.
     * @param selectArgs The arguments for the query.
     * @return The result, null for error.
     */
    @Nullable
    protected Cursor query(String query, String[] selectArgs) {
        Cursor cursor = null;
        try {
            cursor = mDbManager.query(this, query, selectArgs);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
        return cursor;
    }

    /**
     * Insert a record to the requested database model
     *
     * @param insertVals A set of column_name/value pairs to insert
     * @return True if the query was successful. Otherwise false.
     */
    protected boolean insert(ContentValues insertVals) {
        boolean response = false;
        try {
            // Only can't-open errors are handled here; other SQLite exceptions from the manager
            // reach the caller.
            response = mDbManager.insert(this, insertVals);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
        return response;
    }

    protected boolean insert(ArrayList<OperationArgs> operations) {
        boolean response = false;
        try {
            response = mDbManager.insert(this, operations);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
        return response;
    }

    protected boolean insert(OperationArgs operation) {
        boolean response = false;
        try {
            response = mDbManager.insert(this, operation);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
        return response;
    }

    protected boolean replace(ContentValues updateVals, String selectStr, String[] selectArgs) {
        boolean response = false;
        try {
            response = mDbManager.replace(this, updateVals, selectStr, selectArgs);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
        return response;
    }

    /**
     * Update a record in the requested database model.
     *
     * @param updateVals A set of column_name/value pairs to update
     * @param selectStr The WHERE clause to use when selecting records.
     * @param selectArgs The arguments for the selectStr.
     * @return True if the query was successful. Otherwise false.
     */
    protected boolean update(ContentValues updateVals, String selectStr, String[] selectArgs) {
        boolean response = false;
        try {
            response = mDbManager.update(this, updateVals, selectStr, selectArgs);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
        return response;
    }

    /**
     * Delete a record in the requested database model.
     *
     * @param selectStr The WHERE clause to use when selecting records.
     * @param selectArgs The arguments for the selectStr.
     * @return True if the query was successful. Otherwise false.
     */
    protected boolean delete(String selectStr, String[] selectArgs) {
        boolean response = false;
        try {
            response = mDbManager.delete(this, selectStr, selectArgs);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
        return response;
    }

    // Implement NotifyChangeListener
    @Override
    public void onAddNotifyChange() {
        // Fired when a table registered through addNotificationTable changes, so observers of this
        // table are notified too.
        addNotifyChange();
    }

    /**
     * Clears the sequence table if this model uses auto increment id.
     */
    private void clearSequence() {
        String sql;
        StringBuilder query = new StringBuilder();
        Cursor cursor = null;

        try {
            // Goes straight to the manager, so a failed statement yields null rather than
            // triggering recreation.
            cursor = mDbManager.query(this, HAS_SEQUENCE_QUERY, null);
            if (null != cursor && cursor.moveToNext()) {
                // It's always the first column.
                int hasSequenceTable = cursor.getInt(0);
                if (hasSequenceTable == 1) {
                    // The model name is placed inside single quotes without escaping, so it must
                    // not contain a quote.
                    sql = query.append("DELETE FROM SQLITE_SEQUENCE WHERE name = '")
                    .append(getModelName())
                    .append("';")
                    .toString();
                    // Resets the AUTOINCREMENT counter so new ids start again after deleteAll.
                    execSQL(sql);
                }
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteAll() {
        // Both steps run under the model lock so no other locked writer sees rows gone but the
        // counter still set.
        lock();
        try {
            delete(null, null);
            clearSequence();
        } finally {
            unlock();
        }
    }

    protected void addNotificationTable(String modelName) {
        try {
            // The named model must already be registered with the manager; this table then
            // notifies whenever that model changes.
            mDbManager.getModel(modelName).addNotifyChangeListener(this);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
    }

    /**
     * Helps to put supported exporting types into ContentValues. If value is null, an explicit
     * NULL value is stored.
     *
     * @param values The column_name/value pairs to add to.
     */
    protected void putValue(ContentValues values, String key, String value) {
        if (null == value) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Helps to put exporting types into ContentValues. If value is null, an explicit NULL value is
     * stored.
     *
     * @param values The column_name/value pairs to add to.
     */
    protected void putValue(ContentValues values, String key, Integer value) {
        if (null == value) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Helps to put exporting types into ContentValues. If value is null, an explicit NULL value is
     * stored.
     *
     * @param values The column_name/value pairs to add to.
     */
    protected void putValue(ContentValues values, String key, Long value) {
        if (null == value) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Execute an SQL statement on the model after it has been created.
     *
     * @param sql The SQL statement to be executed.
     */
    protected void execSQL(String sql) {
        // Unlike the two-argument form, open failures are not caught here and reach the caller.
        mDbManager.execSQL(sql);
    }

    /**
     * Execute an SQL statement on the model after it has been created.
     *
     * @param sql The SQL statement to be executed
     * @param args The arguments in the SQL statement
     */
    protected void execSQL(String sql, String args[]) {
        try {
            mDbManager.execSQL(sql, args);
        } catch (SQLiteCantOpenDatabaseException e) {
            mDbManager.destroyDatabaseAndCreateNew();
        }
    }

    @Override
    public void onDeleteModel() {
        execSQL(DROP_TABLE + getModelName());
    }

    /**
     * Batch operation helper class.
     */
    public abstract class BatchOperation {
        /**
         * Default batch size.
         */
        private static final int BATCH_SIZE = 50;
        /**
         * Arraylist of pending operations.
         */
        private final ArrayList<Runnable> mOperationList = new ArrayList<>();
        /** Maximum arraylist size. */
        private final int mMaxSize;
        /** Indicates if in flush mode. */
        private boolean mIsInFlush = false;
        /**
         * Generate a BatchOperation for this table.
         */
        public BatchOperation() {
            this(BATCH_SIZE);
        }

        /** Generate a BatchOperation for this table with the specified batch size. */
        public BatchOperation(final int maxSize) {
            super();
            mMaxSize = maxSize;
        }

        /**
         * Adds a new operation.
         *
         * @param operation Storage operation.
         */
        protected void addOperation(final Runnable operation) {
            boolean shouldFlush;
            synchronized (mOperationList) {
                mOperationList.add(operation);

                // Reaching the limit flushes after the list lock is released; flush takes the
                // model lock before the list lock.
                shouldFlush = mOperationList.size() >= mMaxSize;
            }
            if (shouldFlush) {
                flush();
            }
        }

        /** Flush all pending operations. */
        public void flush() {
            // The model lock is taken before the list lock; addOperation never holds the list
            // lock while taking the model lock.
            lock();
            try {
                // Lets queued operations tell they are running inside a flush; the finally resets
                // it even when an operation throws.
                mIsInFlush = true;
                synchronized (mOperationList) {
                    for (Runnable operation : mOperationList) {
                        operation.run();
                    }
                    // If an operation throws, this is skipped and every queued operation,
                    // including those already run, is kept for the next flush.
                    clear();
                }
            } finally {
                mIsInFlush = false;
                unlock();
            }
        }

        public boolean isInFlush() {
            return mIsInFlush;
        }

        /** Clear all pending operations. */
        public void clear() {
            synchronized (mOperationList) {
                mOperationList.clear();
            }
        }
    }

    /** Reads a column value, or null if the cursor, the column or the value is missing. */
    @Nullable
    public static String getString(@Nullable final Cursor cursor, String columnValue) {
        if (cursor != null) {
            int index = cursor.getColumnIndex(columnValue);
            // getColumnIndex returns -1 for an unknown column, which gives null here instead of an
            // exception.
            return (index < 0 || cursor.isNull(index)) ? null : cursor.getString(index);
        }

        return null;
    }

    /**
     * Reads a column value, or null if the cursor, the column or the value is missing.
     */
    @Nullable
    public static Integer getInteger(@Nullable final Cursor cursor, String columnValue) {
        if (cursor != null) {
            int index = cursor.getColumnIndex(columnValue);
            return (index < 0 || cursor.isNull(index)) ? null : cursor.getInt(index);
        }

        return null;
    }

    /**
     * Reads a column value, or null if the cursor, the column or the value is missing.
     */
    @Nullable
    public static Long getLong(@Nullable final Cursor cursor, String columnValue) {
        if (cursor != null) {
            int index = cursor.getColumnIndex(columnValue);
            return (index < 0 || cursor.isNull(index)) ? null : cursor.getLong(index);
        }

        return null;
    }
}
