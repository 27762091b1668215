/*
 * Maps one Entity subclass to a SQLite table: builds CREATE TABLE from the entity's creator and
 * converts entities to and from rows with an empty prefix, so top-level fields use bare column
 * names. Inserts run between the inherited lock() and unlock().
 */
package com.velnenor.androidapp.common.model.hibernate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.database.DatabaseTable;
import com.velnenor.androidapp.common.model.hibernate.annotations.UniqueConstraint;

import java.util.List;

public abstract class HibernateTable<T extends Entity> extends DatabaseTable {

    private final Class<T> mType;

    private final T mEntity;

    public HibernateTable(Context context, DatabaseManager manager,
            Class<T> type) {
        super(context, manager);
        mType = type;
        // Template instance used only to reach the creator for the schema; it needs a public
        // no-argument constructor, or newInstance returns null.
        mEntity = ParcelableCreator.newInstance(mType);
    }

    @Override
    public void onCreateModel() {
        // With a primitive long @Id using AUTO and @UniqueConstraint on name, this gives CREATE
        // TABLE IF NOT EXISTS <model> (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ..., UNIQUE
        // (name)); the unique clause brings its own leading comma.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(getModelName()).append(" (")
                .append(mEntity.getCreator().getColumnDeclaration())
                .append(getUniqueConstraint()).append(");");

        execSQL(builder.toString());
    }

    public void insert(T item) {
        lock();
        try {
            ContentValues values = new ContentValues();
            item.writeToContentValue(values, "");
            insert(values);
        } finally {
            unlock();
        }
    }

    public Cursor query() {
        return query(null, null, null, null, null);
    }

    /**
     * Holds the lock once for the whole list; each entity gets fresh ContentValues, so keys from
     * one row are not carried into the next.
     */
    public void insert(List<T> items){
        lock();
        try {
            for (Entity entity : items) {
                ContentValues values = new ContentValues();
                entity.writeToContentValue(values, "");
                insert(values);
            }
        } finally {
            unlock();
        }
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position it first; a null
     * cursor gives null.
     */
    public T fromCursor(Cursor cursor) {
        T entity = null;

        if (cursor != null) {
            entity = ParcelableCreator.newInstance(mType);
            entity.readFromCursor(cursor, "");
        }

        return entity;
    }

    /**
     * For columnNames {a, b} this returns ", UNIQUE (a, b)"; with no annotation or an empty list
     * it returns "".
     */
    private String getUniqueConstraint() {
        StringBuilder builder = new StringBuilder();
        UniqueConstraint annotation = mType.getAnnotation(UniqueConstraint.class);

        if (null != annotation) {

            for (String column : annotation.columnNames()) {
                if (0 == builder.length()) {
                    builder.append(", UNIQUE (");
                } else {
                    builder.append(", ");
                }
                builder.append(column);
            }
            if (builder.length() > 0) {
                builder.append(")");
            }
        }
        return builder.toString();
    }
}
