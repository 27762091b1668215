/*
 * Keeps operation records in a database table through the HibernateTable base class. It reads them
 * by uri, type or status and deletes or rewrites rows by status, type, provider or timestamp. Most
 * public methods first refuse to run on the main thread, then wrap the base query, delete, update
 * or replace call in lock() and unlock(), so the lock is released even if the call throws. On
 * model creation a ClearOperation command prunes the table. Cursors returned by the query methods
 * belong to the caller, who must close them; getLast closes its own.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.command.AsyncCommand;
import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.hibernate.HibernateTable;

/**
 * Model that Store operation information.
 */
public class OperationModel extends HibernateTable<com.velnenor.androidapp.audiorecorder.shared.model.Operation> {
    public static final String MODEL_NAME = "operation";

    /**
     * Spaces around the placeholder keep concatenated clauses well formed, e.g. "uri" +
     * EQUALS_VALUE + "OR returned_uri" + EQUALS_VALUE gives "uri = ? OR returned_uri = ? ".
     */
    public static final String EQUALS_VALUE = " = ? ";

    /**
     * Creates an operation model.
     *
     * @param context The application context.
     * @param database The database manager.
     */
    public OperationModel(Context context, DatabaseManager database) {
        super(context, database, Operation.class);
    }

    @Override
    public void onModelCreated() {
        super.onModelCreated();
        // The cleanup calls removeUiOperations, which throws when its thread name matches the main
        // thread's, so the command's execute must not run on the main thread.
        new ClearOperation(getContext()).start();
    }

    @Nullable
    @WorkerThread
    public Cursor getOperations(String uri) {
        // The guard compares thread names, not Thread objects. The same check opens every public
        // read and write here except updateFailedOperations.
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        // The same uri is bound twice, so a row matches whether the value is its source uri or its
        // returned uri.
        String selection = "uri" + EQUALS_VALUE + "OR returned_uri" + EQUALS_VALUE;
        lock();
        try {
            // The lock covers only the query call itself; rows are read from the cursor after
            // unlock.
            return query(null, selection, new String[]{uri, uri}, null, null);
        } finally {
            unlock();
        }
    }

    @Nullable
    @WorkerThread
    public Cursor getOperations(OperationType type) {
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        String selection = "operation" + EQUALS_VALUE;
        lock();
        try {
            // Types are stored by enum name, so the bound value is type.name().
            return query(null, selection, new String[]{type.name()}, null, null);
        } finally {
            unlock();
        }
    }

    @Nullable
    @WorkerThread
    public Cursor getOperations(OperationType type,
            OperationStatus status) {
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        String selection = "operation" + EQUALS_VALUE + "AND status" + EQUALS_VALUE;
        lock();
        try {
            return query(null, selection, new String[]{type.name(), status.name()}, null, null);
        } finally {
            unlock();
        }
    }

    @Nullable
    @WorkerThread
    public Cursor getFinishedOperations() {
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        // Selects rows in either final status, SUCCESS or ERROR; RUNNING rows are left out.
        String selection = "status" + " = ? OR " + "status" + " = ?";
        lock();
        try {
            return query(null, selection, new String[]{OperationStatus.SUCCESS.name(),
                    OperationStatus.ERROR.name()}, "uri" + ", " + "operation", null);
        } finally {
            unlock();
        }
    }

    @Nullable
    @WorkerThread
    public Cursor getCurrentOperations() {
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        String selection = "status" + EQUALS_VALUE;
        lock();
        try {
            return query(null, selection, new String[]{OperationStatus.RUNNING.name()},
                    "uri" + ", " + "operation", null);
        } finally {
            unlock();
        }
    }

    @Nullable
    @WorkerThread
    public Operation getLast() {
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        Operation operation = null;
        // Unlike the other readers this takes no lock. The order clause keeps only the row with
        // the highest _id, e.g. ids 3, 7, 5 yield 7. An empty table or null cursor gives null.
        Cursor cursor = query(null, null, null, null, "_id" + " DESC LIMIT 0,1");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                operation = fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return operation;
    }

    @WorkerThread
    public boolean removeFinishedOperations(long lastUpdate) {
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        // The parentheses make the timestamp limit apply to both statuses; without them AND would
        // bind only to ERROR and every SUCCESS row would be deleted regardless of age. For
        // lastUpdate 1000, finished rows stamped 1000 or earlier go and RUNNING rows stay.
        String selection = "(status = ? OR status = ?)"
                + "AND timestamp <= ? ";

        String[] args = {OperationStatus.SUCCESS.name(), OperationStatus.ERROR.name(), String.valueOf(lastUpdate)};

        lock();
        try {
            return delete(selection, args);
        } finally {
            unlock();
        }
    }


    /**
     * Mark all running operations as failed.
     *
     * @return <code>true</code> if the operation was successful.
     */
    @WorkerThread
    public boolean updateFailedOperations() {
        // This method has no main-thread guard. Every RUNNING row becomes ERROR, which also makes
        // it eligible for removeFinishedOperations.
        String selection = "status" + EQUALS_VALUE;
        lock();
        try {
            ContentValues contentValues = new ContentValues();
            String[] args = { OperationStatus.RUNNING.name() };
            contentValues.put("status", OperationStatus.ERROR.name());
            return update(contentValues, selection, args);
        } finally {
            unlock();
        }
    }

    /**
     * Remove all ui operations.
     *
     * @return <code>true</code> if the operation was successful.
     */
    @WorkerThread
    public boolean removeUiOperations() {
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        lock();
        try {
            // Builds one equality clause per non-background type joined by OR, with the matching
            // names collected as a ';'-separated string.
            StringBuilder selection = new StringBuilder();
            StringBuilder args = new StringBuilder();
            // Collect every operation type that is not a background operation
            for (OperationType operationType : OperationType.values()) {
                if (!operationType.isBackgroundOperation()) {
                    if (selection.length() > 0) {
                        selection.append(" OR ");
                    }
                    selection.append("operation");
                    selection.append(EQUALS_VALUE);
                    args.append(operationType.name());
                    args.append(';');
                }
            }

            // For two non-background types A and B, the selection is "operation = ?  OR operation
            // = ? " and "A;B;" splits into [A, B], because split drops the trailing empty string.
            // This relies on no type name containing ';'.
            return delete(selection.toString(), args.toString().split(";"));
        } finally {
            unlock();
        }
    }

    /**
     * Remove a given operation.
     *
     * @return <code>true</code> if the operation was successful.
     */
    @WorkerThread
    public boolean removeOperation(OperationType operation, ProviderType providerType) {
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        lock();
        try {
            // Only rows matching both the operation type and the provider are deleted.
            return delete("operation" + EQUALS_VALUE + "AND provider_type = ?",
                    new String[]{operation.name(), providerType.name()});
        } finally {
            unlock();
        }
    }

    @Override
    @WorkerThread
    public void insert(Operation operation) {
        if (TextUtils.equals(Thread.currentThread().getName(), Looper.getMainLooper().getThread().getName())) {
            throw new IllegalStateException("Cannot perform disk operation in main thread");
        }
        // The uri and operation type are passed as the selection to replace, so an existing row
        // for that pair is the one targeted.
        String selection = "uri" + EQUALS_VALUE + "AND operation" + EQUALS_VALUE;
        lock();
        try {
            ContentValues contentValues = new ContentValues();
            String[] selectionArgs = {operation.getUri(), operation.getOperationType().name()};
            // The empty string is passed as the prefix argument when writing the operation's
            // fields.
            operation.writeToContentValue(contentValues, "");
            replace(contentValues, selection, selectionArgs);
        } finally {
            unlock();
        }
    }

    @WorkerThread
    private void removeNonTranscriptionOperations() {
        // This has no lock and no thread guard; its only caller is ClearOperation. It deletes
        // every row whose type is not TRANSCRIPT.
        String selection = "operation" + " != ?";
        delete(selection, new String[]{ OperationType.TRANSCRIPT.name() });
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }

    private class ClearOperation extends AsyncCommand {
        public ClearOperation(Context context) {
            // No second argument is given to the command.
            super(context, null);
        }

        @Override
        protected boolean execute() {
            // Order matters for what is left: after this step only TRANSCRIPT rows remain, so the
            // two following removals act only on those rows.
            removeNonTranscriptionOperations();
            removeUiOperations();
            removeFinishedOperations(System.currentTimeMillis());
            // The result is true whatever the three deletions return.
            return true;
        }
    }
}
