/*
 * Builds the account settings rows in memory instead of querying a database: doQuery fills a
 * MatrixCursor with five rows (remaining minutes, subscription, data transfer, sign out and
 * terminate account) and uses the adapter's position constants as _id values. Row text comes from
 * string resources and from the settings model, which also supplies the balance and the current
 * data transfer mode. The cursor is tied to the settings model's Uri, and registerContentObserver
 * adds the player and recorder model Uris, so a change notified on any of them reaches the
 * loader's observer. fromCursor converts the current row into GeneralData for the adapter.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings.reportex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.resources.DataTransferResource;
import com.velnenor.androidapp.audiorecorder.activity.resources.GeneralSettings;
import com.velnenor.androidapp.audiorecorder.activity.settings.GeneralData;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.network.DataTransferMode;
import com.velnenor.androidapp.audiorecorder.utils.TimeUtils;
import com.velnenor.androidapp.common.activity.loader.SupportCursorLoader;

public class MyAccountListLoader extends SupportCursorLoader {

    private static final int BEFORE_START = -1;
    private static final String EMPTY_VALUE = "";
    private static final String CURSOR_COLUMN_NAME = "name";
    private static final String CURSOR_COLUMN_DESCRIPTION = "description";
    private static final String CURSOR_COLUMN_ID = "_id";



    /**
     * Constructor.
     *
     * @param context
     *            Application context object.
     */
    public MyAccountListLoader(Context context) {

        super(context);
    }

    @Override
    protected Cursor doQuery() {
        Context context = getContext();
        final String[] columns2 = { CURSOR_COLUMN_ID, CURSOR_COLUMN_NAME, CURSOR_COLUMN_DESCRIPTION };
        MatrixCursor cursor = new MatrixCursor(columns2);

        SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
        DataTransferMode dataTransferMode = settingsModel.getDataTransferMode();
        // Maps the transfer mode to the resource enum by constant name, so both enums must share
        // names; Enum.valueOf throws IllegalArgumentException when no constant matches.
        DataTransferResource dataTransferResource = DataTransferResource.valueOf(dataTransferMode.name());
        double reportexBalance;

        reportexBalance = settingsModel.getReportexBalance(context);
        // The cast drops any fraction before formatting, so a balance of 90.7 is shown as 90.
        String hoursAndMinutes = TimeUtils.getHoursAndMinutes(getContext(), (int)reportexBalance);
        cursor.addRow(new String[]{
                String.valueOf(MyAccountListAdapter.MINUTES_REMAINING_POSITION),
                context.getString(R.string.AURE_SETTINGS_TRANSCRIPTION_MINUTES_LEFT, hoursAndMinutes),
                EMPTY_VALUE,
        });

        cursor.addRow(new String[]{
                String.valueOf(MyAccountListAdapter.SUBSCRIPTION_POSITION),
                context.getString(GeneralSettings.SUBSCRIPTION.getNameId()),
                EMPTY_VALUE,
        });

        // Only this row has a description, which is the text of the current data transfer mode;
        // the other rows use an empty string.
        cursor.addRow(new String[]{
                String.valueOf(MyAccountListAdapter.DATA_TRANSFER_POSITION),
                context.getString(GeneralSettings.DATA_TRANSFER.getNameId()),
                context.getString(dataTransferResource.getTextId()),
        });

        cursor.addRow(new String[]{
                String.valueOf(MyAccountListAdapter.SIGN_OUT_POSITION),
                context.getString(GeneralSettings.SIGN_OUT.getNameId()),
                EMPTY_VALUE,
        });

        cursor.addRow(new String[]{
                String.valueOf(MyAccountListAdapter.TERMINATE_POSITION),
                context.getString(GeneralSettings.TERMINATE_ACCOUNT.getNameId()),
                EMPTY_VALUE,
        });

        // Places the cursor before the first row, so a caller stepping with moveToNext starts at
        // row 0.
        cursor.moveToPosition(BEFORE_START);
        cursor.setNotificationUri(context.getContentResolver(),settingsModel.getUri());
        return cursor;
    }

    public GeneralData fromCursor(Cursor cursor) {
        GeneralData settings = new GeneralData();
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(CURSOR_COLUMN_NAME);
            int descriptionIndex = cursor.getColumnIndex(CURSOR_COLUMN_DESCRIPTION);
            // Reads the row the cursor currently points at, so the caller must have moved it onto
            // a valid row; a null cursor yields a GeneralData with nothing set.
            settings.setName(cursor.getString(nameIndex));
            settings.setDescription(cursor.getString(descriptionIndex));
        }
        return settings;
    }


    @Override
    protected void registerContentObserver(Cursor cursor, ContentObserver observer) {
        super.registerContentObserver(cursor, observer);
        AuReModel model = AuReApp.getModel();
        ContentResolver contentResolver = getContext().getApplicationContext().getContentResolver();
        // Passing false for notifyForDescendants means only changes reported on these exact Uris,
        // not on their children, reach the observer.
        contentResolver.registerContentObserver(model.getPlayerModel().getUri(), false, observer);
        contentResolver.registerContentObserver(model.getRecorderModel().getUri(), false, observer);
    }

}
