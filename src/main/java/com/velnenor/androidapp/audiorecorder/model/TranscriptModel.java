/*
 * Persists Transcript rows in a database table and reads them back as cursors or single objects.
 * Writes hold the table's lock for their whole branch and choose insert or replace by whether the
 * transcript already has an id. Single-row lookups query by _id or entry_id, take the first row
 * and close their cursor before returning. List reads hand the open cursor to the caller, who must
 * close it.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.hibernate.HibernateTable;

public class TranscriptModel extends HibernateTable<Transcript> {
    public static final String MODEL_NAME = "transcript";
    public static final String ORDER_BY_TIMESTAMP = "timestamp DESC ";
    public static final String EQUALS_VALUE = " = ? ";

    public TranscriptModel(@NonNull DatabaseManager databaseManager) {
        super(null, databaseManager, Transcript.class);
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }

    @Override
    @WorkerThread
    public void insert(@NonNull Transcript transcript) {
        // The lock is taken before the id is read and released in finally, so a failed write
        // cannot leave it held.
        lock();
        try {
            Long id = transcript.getId();
            ContentValues values = new ContentValues();
            transcript.writeToContentValue(values, "");

            // A known id replaces the row matching _id; a null id means a new row, so a plain
            // insert is used.
            if (id != null) {
                replace(values, "_id" + EQUALS_VALUE, new String[]{id.toString()});
            } else {
                insert(values);
            }
        } finally {
            unlock();
        }
    }

    /**
     * Returns false without touching the table when the transcript has no id; true only means the
     * delete was issued, not that a matching row existed.
     */
    public boolean delete(@NonNull Transcript transcript) {
        lock();
        try {
            Long id = transcript.getId();
            if (id != null) {
                delete("_id" + EQUALS_VALUE, new String[]{id.toString()});
                return true;
            } else {
                return false;
            }
        } finally {
            unlock();
        }
    }

    /**
     * Get all transcripts.
     */
    @Nullable
    @WorkerThread
    public Cursor getTranscripts() {
        return query(null, null, null, null, null);
    }

    /**
     * Get all transcripts, newest first.
     */
    @Nullable
    @WorkerThread
    public Cursor getTranscriptsOrderByTimeDesc() {
        return query(null, null,
                null, null, ORDER_BY_TIMESTAMP);
    }

    /**
     * Get a specific transcript.
     *
     * @param id The transcript's id.
     */
    @Nullable
    @WorkerThread
    public Transcript getTranscript(long id) {
        Transcript transcript = null;

        // Negative ids skip the query and return null.
        if (id >= 0) {
            // The order clause "_id LIMIT 0,1" sorts by id and caps the result at one row.
            final Cursor cursor =
                    query(null, "_id" + EQUALS_VALUE, new String[]{String.valueOf(id)},
                            null, "_id LIMIT 0,1");

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    transcript = fromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return transcript;
    }

    /**
     * Get the transcript of a specific entry.
     *
     * @param entryId The entry's id.
     */
    @Nullable
    @WorkerThread
    public Transcript getTranscriptByEntryId(long entryId) {
        Transcript transcript = null;

        // Several transcripts may share one entry; the one with the lowest _id is returned, and a
        // negative entryId returns null.
        if (entryId >= 0) {
            Cursor cursor =
                    query(null, "entry_id" + EQUALS_VALUE, new String[]{String.valueOf(entryId)},
                            null, "_id LIMIT 0,1");

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    transcript = fromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return transcript;
    }

    /**
     * Get all transcripts as timeline rows, including headers.
     */
    public Cursor getTimelineTranscripts() {
        TimelineQueryBuilder timelineQueryBuilder = new TimelineQueryBuilder();
        // Timeline rows use the timestamp and classification columns. In the type column, 1 marks
        // item rows and -1 marks header rows, and both kinds are included.
        timelineQueryBuilder.setModelName(getModelName())
                .setTimestampField("timestamp")
                .setTimelineClassificationFieldName("classification")
                .setEntryTypeFieldName("type")
                .setEntryItemValue(String.valueOf(1))
                .setTimelineHeaderValue(String.valueOf(-1))
                .setIsHeaderIncluded(true)
                .setIsValuesIncluded(true);

        return query(timelineQueryBuilder.build(), null);
    }
}
