/*
 * Backs the account settings grid with rows from a MyAccountListLoader and handles taps on them.
 * The superclass drives the loader through the LoaderManager: onCreateLoader builds the loader and
 * keeps it, and fromCursor turns each cursor row into GeneralData through that loader. newView and
 * newItemAdapter build a row view that a ReportexListItem binds. Taps are dispatched by list
 * position, so the position constants must match the row order the loader writes.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings.reportex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.datatransfer.DataTransferDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.reportex.SignOutDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.reportex.TerminateAccountDialog;
import com.velnenor.androidapp.audiorecorder.activity.settings.GeneralData;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.view.CustomGridView;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;
import com.velnenor.androidapp.common.activity.adapter.SupportDataListAdapter;

public class MyAccountListAdapter extends SupportDataListAdapter<GeneralData> implements AdapterView.OnItemClickListener {

    /**
     * MyAccountListLoader also writes these values as each row's _id, in this order, so a row's id
     * equals its position; reordering one side without the other sends taps to the wrong action.
     */
    public static final int MINUTES_REMAINING_POSITION = 0;
    public static final int SUBSCRIPTION_POSITION = 1;
    public static final int DATA_TRANSFER_POSITION = 2;
    public static final int SIGN_OUT_POSITION = 3;
    public static final int TERMINATE_POSITION = 4;

    private MyAccountListLoader mLoader;
    /**
     * Typed as FragmentActivity because the data transfer dialog needs its support fragment
     * manager; onDestroy clears it.
     */
    private FragmentActivity mContext;

    public MyAccountListAdapter(FragmentActivity context, LoaderManager loaderManager, CustomGridView listView){
        super(context, loaderManager);
        listView.setOnItemClickListener(this);
        mContext = context;
    }

    public void onDestroy(){
        mContext = null;
        mLoader = null;
    }

    @Override
    protected GeneralData fromCursor(Cursor cursor) {
        // Relies on onCreateLoader having run, since mLoader is only assigned there.
        return mLoader.fromCursor(cursor);
    }

    @Override
    protected View newView(Context context, LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_settings_no_icon, null, false);
    }

    @Override
    protected ItemAdapter<GeneralData> newItemAdapter(Context context, View view, int loaderId) {
        // Each inflated row gets its own view holder, which finds the settings_name and
        // settings_description views.
        return new ReportexListItem(new ReportexViewHolder(view));
    }

    @Override
    protected Loader<Cursor> onCreateLoader(Context context) {
        mLoader = new MyAccountListLoader(context);
        return mLoader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
        Intent intent;
        // Position 0, the remaining minutes row, has no case, so tapping it does nothing.
        switch (position) {
            case SUBSCRIPTION_POSITION:
                AuReApp.getAnalyticsManager().sendTranscriptionAction("Subscription pressed");
                // The subscription page Uri comes from the settings model and is opened with
                // ACTION_VIEW by whatever app handles it.
                Uri uri = settingsModel.getSubscriptionPageUri();
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                mContext.startActivity(intent);
                break;
            case SIGN_OUT_POSITION:
                AuReApp.getAnalyticsManager().sendTranscriptionAction("Signout pressed");
                SignOutDialog.show(mContext);
                break;
            case TERMINATE_POSITION:
                AuReApp.getAnalyticsManager().sendTranscriptionAction("Terminate pressed");
                TerminateAccountDialog.show(mContext);
                break;
            case DATA_TRANSFER_POSITION:
                AuReApp.getAnalyticsManager().sendTranscriptionAction("Data_transfer pressed");
                DataTransferDialog.show(mContext.getSupportFragmentManager());
                break;
        }
    }
}
