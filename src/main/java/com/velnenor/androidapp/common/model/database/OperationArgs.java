/*
 * Holds the values, selection string and selection arguments for one database operation. The
 * argument array is cloned on both set and get, so no caller ever shares this object's array. The
 * ContentValues object is stored and returned as it is.
 */
package com.velnenor.androidapp.common.model.database;

import android.content.ContentValues;

public class OperationArgs {

    private ContentValues mValues;

    private String mSelection;

    private String[] mSelectionArgs;

    public ContentValues getValues() {
        return mValues;
    }

    public void setValues(ContentValues values) {
        mValues = values;
    }

    public String getSelection() {
        return mSelection;
    }

    public void setSelection(String selection) {
        mSelection = selection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs != null ? mSelectionArgs.clone() : null;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        if (selectionArgs != null) {
            mSelectionArgs = selectionArgs.clone();
        } else {
            mSelectionArgs = null;
        }
    }

}
