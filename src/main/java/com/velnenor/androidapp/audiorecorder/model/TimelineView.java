/*
 * Builds a read-only SQLite view over recorded entries and turns its rows into timeline entries.
 * The view joins each entry with its operation and provider account, keeping only rows for
 * logged-in accounts with a positive duration. The constructor builds the timeline query once with
 * TimelineQueryBuilder, asking for both header and item rows. getEntries runs that query, and
 * fromCursor maps each returned row to a TimelineEntry.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.database.DatabaseView;
import com.velnenor.androidapp.common.model.hibernate.ParcelableCreator;

/**
 * Creates and manages a long query
 *
 * The query uses a CASE statement to classify the values and prevent
 * multiple queries for the classification.
 */
public class TimelineView extends DatabaseView {

    public static final String MODEL_NAME = "audio_list_view";

    /**
     * The builder sorts and classifies on the view's "timestamp" column, and fromCursor reads
     * status, request_id and operation, so these columns must stay in the projection.
     */
    private static final String PROJECTION = "entry._id,"
            + "entry.name,"
            + "entry.uri,"
            + "entry.channels,"
            + "entry.duration,"
            + "entry.format,"
            + "entry.provider,"
            + "entry.timestamp,"
            + "entry.provider_id,"
            + "operation.status,"
            + "operation.request_id,"
            + "operation.operation";

    /**
     * The WHERE test on account.account_state also drops entries with no matching account, because
     * the LEFT JOIN leaves that column NULL and the comparison fails.
     */
    private static final String CREATE_VIEW = "CREATE VIEW IF NOT EXISTS " + MODEL_NAME + " AS "
            + "SELECT " + PROJECTION + " FROM entry"
            + " LEFT JOIN operation"
            + " ON entry.uri = operation.uri"
            + " LEFT JOIN account"
            + " ON entry.provider = account.provider"
            + " WHERE account.account_state = "
            + "'" + Account.AccountState.LOGGED.name() + "'"
            + " AND entry.duration > 0";

    /**
     * Query that creates the timeline data representation in a single field.
     */
    private String mQuery;

    public TimelineView(Context context, DatabaseManager databaseManager) {
        super(context, databaseManager);

        // The string is built once, but its CASE compares against 'now' inside SQL, so date
        // buckets are worked out each time the query runs.
        mQuery = getTimelineQuery();
    }

    @Override
    public void onCreateModel() {
        execSQL(CREATE_VIEW);
    }

    @Override
    public void onAttachModel() {
        // These are the three tables the view reads from.
        addNotificationTable("operation");
        addNotificationTable("entry");
        addNotificationTable("account");
    }

    @WorkerThread
    public Cursor getEntries() {
        // No selection arguments are needed: the builder has already replaced every ? with the
        // view's timestamp column.
        return query(mQuery, null);
    }

    /**
     * Prepare the timeline query and retrieve the SQL query related with the Timeline.
     * @return the SQL query related with the timeline values.
     */
    private String getTimelineQuery() {
        TimelineQueryBuilder builder = new TimelineQueryBuilder();
        // With both flags set, build() unions header rows (type -1) with item rows (type 1) and
        // sorts by timestamp descending, then by type ascending, so a header sorts ahead of an
        // item with the same timestamp.
        builder.setModelName(MODEL_NAME)
                .setTimestampField("timestamp")
                .setTimelineClassificationFieldName("classification")
                .setEntryTypeFieldName("type")
                .setEntryItemValue(TimelineQueryBuilder.ITEM_DEFAULT_VALUE)
                .setTimelineHeaderValue(TimelineQueryBuilder.TIMELINE_HEADER_DEFAULT_VALUE)
                .setIsHeaderIncluded(true)
                .setIsValuesIncluded(true);
        return builder.build();
    }

    /**
     * Wrapper to avoid the Database View information before the Parcelable creation.
     * @param cursor the Cursor with the record data used to generate the {@link TimelineEntry}.
     * @return the entry initialized with the cursor data.
     */
    public TimelineEntry fromCursor(Cursor cursor) {
        TimelineEntry entry = ParcelableCreator.newInstance(TimelineEntry.class);
        entry.readFromCursor(cursor, "");
        if (cursor != null) {
            // getColumnIndex returns -1 for a missing column, so each setter below is guarded;
            // header rows and item rows carry the same columns.
            int type = cursor.getColumnIndex("type");
            int requestId = cursor.getColumnIndex("request_id");
            int status = cursor.getColumnIndex("status");
            int time = cursor.getColumnIndex("classification");
            int operation = cursor.getColumnIndex("operation");

            if (type >= 0) {
                entry.setType(cursor.getInt(type));
            }

            if (requestId >= 0) {
                entry.setRequestId(cursor.getInt(requestId));
            }

            if (status >= 0) {
                String statusString = cursor.getString(status);
                if (!TextUtils.isEmpty(statusString)) {
                    // valueOf throws IllegalArgumentException if the stored text names no
                    // constant; null or empty text is skipped instead.
                    entry.setOperationStatus(OperationStatus.valueOf(statusString));
                }
            }

            if (operation >= 0) {
                String operationString = cursor.getString(operation);
                if (!TextUtils.isEmpty(operationString)) {
                    entry.setOperationType(OperationType.valueOf(operationString));
                }
            }

            if (time >= 0) {
                // This is the CASE result: a Timeline bucket value, or the four-digit year for
                // older rows.
                entry.setClassification(cursor.getString(time));
            }

        }
        return entry;
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }
}
