/*
 * Builds the general settings rows as an in-memory MatrixCursor and keeps them current by watching
 * content URIs. doQuery writes one row per setting. fromCursor turns the row at the cursor's
 * position back into a GeneralData. Changes to settings, recorder or player status trigger
 * observers, which make the list refresh.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.resources.GeneralSettings;
import com.velnenor.androidapp.audiorecorder.activity.resources.ProviderTypeResource;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.common.activity.loader.SupportCursorLoader;

/**
 * Used to create Cursor objects for the GeneralListAdapter.
 */
public class GeneralListLoader extends SupportCursorLoader {
    /**
     * Position -1 places the cursor before its first row.
     */
    private static final int BEFORE_START = -1;
    /**
     * These ids go into the _ID column. They line up with GeneralListAdapter's positions only
     * because the rows are added in this order.
     */
    private static final int ID_FILE_STORAGE = 0;
    private static final int ID_MICROPHONE_TEST = 1;
    private static final int ID_SIGN_UP = 2;

    /**
     * Rows without a second line of text get an empty description.
     */
    private static final String EMPTY_VALUE = "";
    private static final String CURSOR_COLUMN_NAME = "name";
    private static final String CURSOR_COLUMN_DESCRIPTION = "description";
    private static final String CURSOR_COLUMN_ICON = "icon";
    private static final String CURSOR_COLUMN_ID = BaseColumns._ID;
    /**
     * This flag is read once in the constructor. A later settings change adds or removes the
     * transcription row only when a new loader is created.
     */
    private boolean mShowTranscription;

    /**
     * Creates the Loader for the given context.
     *
     * @param context The context this Loader is created for
     */
    public GeneralListLoader(Context context) {
        super(context);
        SettingsModel model = AuReApp.getModel().getSettingsModel();
        mShowTranscription = model.getReportexAvailable() || model.getReportexEnabled();
    }

    @Override
    protected Cursor doQuery() {
        Context context = getContext();
        // Every value is stored as a String. MatrixCursor.getInt parses the string back, which
        // fromCursor relies on to read the icon id.
        MatrixCursor cursor = new MatrixCursor(
                new String[] { CURSOR_COLUMN_ID, CURSOR_COLUMN_NAME, CURSOR_COLUMN_DESCRIPTION,
                        CURSOR_COLUMN_ICON });
        SettingsModel model = AuReApp.getModel().getSettingsModel();
        // The file storage row's description names the storage location currently chosen in
        // settings.
        ProviderTypeResource resource =
                ProviderTypeResource.fromProviderType(model.getFileStorageLocation());

        cursor.addRow(new String[] {
                String.valueOf(ID_FILE_STORAGE),
                context.getString(GeneralSettings.FILE_STORAGE.getNameId()),
                context.getString(resource.stringId()),
                String.valueOf(GeneralSettings.FILE_STORAGE.getIconId()) });
        cursor.addRow(new String[] {
                String.valueOf(ID_MICROPHONE_TEST),
                context.getString(GeneralSettings.MICROPHONE_TEST.getNameId()),
                EMPTY_VALUE,
                String.valueOf(GeneralSettings.MICROPHONE_TEST.getIconId()) });
        // If Reportex is neither available nor enabled, the cursor holds only two rows, with ids 0
        // and 1. No row exists at position 2.
        if (mShowTranscription) {
            cursor.addRow(new String[] {
                    String.valueOf(ID_SIGN_UP),
                    context.getString(R.string.AURE_SETTINGS_TRANSCRIPTION),
                    EMPTY_VALUE,
                    String.valueOf(GeneralSettings.SIGN_UP.getIconId()) });
        }

        // Callers that step with moveToNext then start at the first row.
        cursor.moveToPosition(BEFORE_START);

        // A change notified on the settings model URI re-runs this query, so the storage location
        // description updates.
        cursor.setNotificationUri(context.getContentResolver(), model.getUri());

        return cursor;
    }

    /**
     * Get the data from the given cursor.
     *
     * @param cursor The cursor that has been loaded
     * @return The data in the Cursor
     */
    public GeneralData fromCursor(Cursor cursor) {
        // A null cursor gives an empty GeneralData. Otherwise values are read at the cursor's
        // current position, and the _ID column is not read.
        GeneralData data = new GeneralData();
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(CURSOR_COLUMN_NAME);
            int descIndex = cursor.getColumnIndex(CURSOR_COLUMN_DESCRIPTION);
            int iconIndex = cursor.getColumnIndex(CURSOR_COLUMN_ICON);
            data.setName(cursor.getString(nameIndex));
            data.setDescription(cursor.getString(descIndex));
            data.setIconId(cursor.getInt(iconIndex));
        }
        return data;
    }

    /**
     * Register the Uris that will be observed.
     *
     * @param cursor   The results to notify the Cursor about the Uri
     * @param observer The ContentObserver being registered
     */
    @Override
    protected void registerContentObserver(Cursor cursor, ContentObserver observer) {
        super.registerContentObserver(cursor, observer);
        // Passing false for descendants means only exact matches on the player and recorder URIs
        // notify the observer. Those notifications refresh the microphone test row when recording
        // or playback status changes.
        AuReModel model = AuReApp.getModel();
        ContentResolver contentResolver =
                getContext().getApplicationContext().getContentResolver();

        // Observe Uris
        contentResolver.registerContentObserver(model.getPlayerModel().getUri(), false, observer);
        contentResolver.registerContentObserver(model.getRecorderModel().getUri(), false, observer);
    }
}
