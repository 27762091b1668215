/*
 * Stores recording entries in the "entry" table, keyed in practice by their uri. Writes take the
 * table lock and release it in a finally block, so a failing write cannot leave the lock held;
 * reads run unlocked. Single-entry reads close their cursor themselves, while the methods that
 * return a Cursor leave closing it to the caller.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.WorkerThread;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.hibernate.HibernateTable;

public class EntryModel extends HibernateTable<Entry> {

    public static final String MODEL_NAME = "entry";
    public static final String EQUALS_VALUE = " = ? ";
    public static final String ORDER_BY_TIMESTAMP = "timestamp DESC ";

    public EntryModel(Context context, DatabaseManager databaseManager) {
        super(context, databaseManager, Entry.class);
    }

    @WorkerThread
    @Override
    public void insert(Entry value) {
        // insert goes through replace with a uri match, so the entry's uri decides which stored
        // row the values belong to.
        lock();
        try {
            ContentValues values = new ContentValues();
            String[] whereArgs = {value.getUri()};
            value.writeToContentValue(values, "");
            replace(values, "uri" + EQUALS_VALUE, whereArgs);
        } finally {
            unlock();
        }
    }

    @WorkerThread
    public void delete(String uri) {
        lock();
        try {
            delete("uri" + EQUALS_VALUE, new String[]{uri});
        } finally {
            unlock();
        }
    }

    @WorkerThread
    public void delete(ProviderType provider) {
        lock();
        try {
            delete("provider" + EQUALS_VALUE, new String[]{provider.name()});
        } finally {
            unlock();
        }
    }

    /**
     * Both the old and the new uri are matched, so the row is found whether or not it has already
     * been renamed.
     */
    @WorkerThread
    public void update(Entry oldEntry, Entry updatedEntry) {
        lock();
        try {
            String[] whereArgs = {oldEntry.getUri(), updatedEntry.getUri()};
            ContentValues values = new ContentValues();
            updatedEntry.writeToContentValue(values, "");
            // The id is dropped so that the matched rows keep their own primary keys and are not
            // given the updated entry's id.
            values.remove("_id");
            update(values, "uri = ? OR uri = ? ", whereArgs);
        } finally {
            unlock();
        }
    }

    @WorkerThread
    public Cursor getEntries(ProviderType selectedProviderType) {
        return query(null,
                "provider" + EQUALS_VALUE,
                new String[]{selectedProviderType.name()},
                null,
                null);
    }

    /**
     * Returns the entry with the newest timestamp, or null when the table is empty.
     */
    @WorkerThread
    public Entry getLastEntry() {
        Entry entry = null;
        Cursor cursor = null;
        try {
            // The LIMIT clause is appended to the order-by string, so the query returns at most
            // one row, the first in descending timestamp order.
            cursor = query(null, null, null, null, ORDER_BY_TIMESTAMP + " LIMIT 0,1");
            if (cursor != null && cursor.moveToFirst()) {
                entry = fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    @WorkerThread
    public Entry getEntry(String uri) {
        Entry entry = null;
        // A null uri returns null without querying.
        if (uri != null) {
            Cursor cursor = null;
            try {
                cursor = query(null, "uri" + EQUALS_VALUE, new String[]{uri}, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    entry = fromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return entry;
    }

    @WorkerThread
    public Entry getEntry(long id) {
        Entry entry = null;
        // A negative id returns null without querying.
        if (id >= 0) {
            Cursor cursor = null;
            try {
                cursor = query(null,
                        "_id" + EQUALS_VALUE,
                        new String[]{String.valueOf(id)},
                        null,
                        "_id LIMIT 0,1");
                if (cursor != null && cursor.moveToFirst()) {
                    entry = fromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return entry;
    }

    @WorkerThread
    public boolean hasEntry(String fileName) {
        boolean hasEntry = false;
        Cursor cursor = null;
        try {
            // SQLite's rtrim removes any trailing characters found in its second argument, not a
            // fixed suffix. So name is trimmed by the characters of one container string and then
            // the other, and is compared case-insensitively with fileName plus a dot. For example,
            // with the set a, v, w, "Memo.wav" trims to "Memo.", which matches fileName "memo".
            // The dot stops the trim as long as it is not in either set.
            cursor = query(" SELECT * from entry WHERE lower(rtrim(rtrim(name, ?), ?)) =  lower(?);",
                    new String[]{AudioFormat.WAV.container(), AudioFormat.AAC64.container(), fileName + "."});
            if (cursor != null) {
                // The result is true when at least one row matches.
                hasEntry = cursor.moveToFirst();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasEntry;
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }
}
