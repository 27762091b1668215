/*
 * Builds the five transcription settings rows (my account, learn more, FAQ, privacy policy and
 * terms and conditions) in a MatrixCursor, each with a string resource name, an empty description
 * and its position as _id. The cursor is watched through the settings model Uri plus the player
 * and recorder model Uris. fromCursor turns the current row into GeneralData for
 * ReportexListAdapter.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings.reportex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.activity.resources.GeneralSettings;
import com.velnenor.androidapp.audiorecorder.activity.settings.GeneralData;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.common.activity.loader.SupportCursorLoader;

/**
 * Loader implementation for providing cursor to the setting list adapter.
 */
public class ReportexListLoader extends SupportCursorLoader {

    private static final int BEFORE_START = -1;
    private static final String EMPTY_VALUE = "";
    private static final String CURSOR_COLUMN_NAME = "name";
    private static final String CURSOR_COLUMN_DESCRIPTION = "description";
    private static final String CURSOR_COLUMN_ID = "_id";

    /**
     * Copies of ReportexListAdapter's private position constants; the rows below are added in this
     * order, so each row's index equals its _id, which the adapter's click handling relies on.
     */
    private static final int MY_ACCOUNT_POSITION = 0;
    private static final int LEARN_MORE_POSITION = 1;
    private static final int FAQ_POSITION = 2;
    private static final int PRIVACY_POLICY_POSITION = 3;
    private static final int TERMS_AND_CONDITIONS_POSITION = 4;


    /**
     * Constructor.
     *
     * @param context
     *            Application context object.
     */
    public ReportexListLoader(Context context) {

        super(context);
    }

    @Override
    protected Cursor doQuery() {
        Context context = getContext();
        final String[] columns = { CURSOR_COLUMN_ID, CURSOR_COLUMN_NAME, CURSOR_COLUMN_DESCRIPTION };
        MatrixCursor cursor = new MatrixCursor(columns);

        // Only read for its Uri at the end of doQuery; none of the row text here comes from the
        // model.
        SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();

        cursor.addRow(new String[]{
                String.valueOf(MY_ACCOUNT_POSITION),
                context.getString(GeneralSettings.MY_ACCOUNT.getNameId()),
                EMPTY_VALUE,
        });

        cursor.addRow(new String[]{
                String.valueOf(LEARN_MORE_POSITION),
                context.getString(GeneralSettings.LEARN_MORE.getNameId()),
                EMPTY_VALUE,
        });

        cursor.addRow(new String[]{
                String.valueOf(FAQ_POSITION),
                context.getString(GeneralSettings.FAQ.getNameId()),
                EMPTY_VALUE,
        });

        cursor.addRow(new String[]{
                String.valueOf(PRIVACY_POLICY_POSITION),
                context.getString(GeneralSettings.PRIVACY_POLICY.getNameId()),
                EMPTY_VALUE,
        });

        cursor.addRow(new String[]{
                String.valueOf(TERMS_AND_CONDITIONS_POSITION),
                context.getString(GeneralSettings.TERMS_AND_CONDITIONS.getNameId()),
                EMPTY_VALUE,
        });

        // Moves the cursor before row 0, so callers iterating with moveToNext see every row.
        cursor.moveToPosition(BEFORE_START);
        // Ties the cursor to the settings model Uri, so a change notified there reaches observers
        // registered on this cursor.
        cursor.setNotificationUri(context.getContentResolver(),settingsModel.getUri());
        return cursor;
    }

    public GeneralData fromCursor(Cursor cursor) {
        GeneralData settings = new GeneralData();
        // A null cursor yields an empty GeneralData; otherwise the values come from whichever row
        // the cursor is on, so it must be on a valid row.
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(CURSOR_COLUMN_NAME);
            int descriptionIndex = cursor.getColumnIndex(CURSOR_COLUMN_DESCRIPTION);
            settings.setName(cursor.getString(nameIndex));
            settings.setDescription(cursor.getString(descriptionIndex));
        }
        return settings;
    }

    @Override
    protected void registerContentObserver(Cursor cursor, ContentObserver observer) {
        // Keeps the base registration, then adds the same observer for the player and recorder
        // model Uris through the application context's resolver; with notifyForDescendants false,
        // only those exact Uris count.
        super.registerContentObserver(cursor, observer);
        AuReModel model = AuReApp.getModel();
        ContentResolver contentResolver = getContext().getApplicationContext().getContentResolver();
        contentResolver.registerContentObserver(model.getPlayerModel().getUri(), false, observer);
        contentResolver.registerContentObserver(model.getRecorderModel().getUri(), false, observer);
    }

}
