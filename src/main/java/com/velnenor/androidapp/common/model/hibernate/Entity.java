/*
 * Gives parcelable model objects one base whose Parcel, ContentValues and Cursor conversions all
 * delegate to the subclass's creator, which walks the class's @Column fields. The prefix argument
 * is put in front of every column name, so a nested entity reads and writes its own columns inside
 * the parent's row.
 */
package com.velnenor.androidapp.common.model.hibernate;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for objects whose annotated fields are parcelled and stored in database tables
 * through their {@link ParcelableCreator}.
 */
public abstract class Entity implements Parcelable {

    public static ParcelableCreator<Entity> CREATOR = new ParcelableCreator<>(Entity.class);

    /**
     * Each subclass returns the creator built for its own class; every conversion below goes
     * through it.
     */
    public abstract ParcelableCreator<? extends Entity> getCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        getCreator().toParcel(this, dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToContentValue(ContentValues contentValues, String prefix) {
        getCreator().toContentValue(this, contentValues, prefix);
    }

    public void readFromContentValue(ContentValues contentValues, String prefix) {
        getCreator().fromContentValue(this, contentValues, prefix);
    }

    public void readFromCursor(Cursor cursor, String prefix) {
        getCreator().fromCursor(this, cursor, prefix);
    }
}
