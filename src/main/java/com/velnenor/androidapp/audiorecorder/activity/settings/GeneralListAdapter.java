/*
 * Builds the general settings grid from the rows GeneralListLoader produces and reacts to taps on
 * them. Rows reach the grid as a Cursor, each row becomes a GeneralData through the loader, and
 * GeneralListItem binds it to a SettingsViewHolder. Taps are routed by grid position to a dialog,
 * another fragment or the sign-up activity. The adapter is the grid's click listener from
 * construction onwards. It reads recorder and player status from the app model to decide whether
 * the microphone test row can be tapped.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.datatransfer.DataTransferDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.filestorage.FileStorageDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.mictest.MicTestDialogFragment;
import com.velnenor.androidapp.audiorecorder.activity.reportex.signup.SignUpWizardActivity;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.view.CustomGridView;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;
import com.velnenor.androidapp.common.activity.adapter.SupportDataListAdapter;

/**
 * Adapter used to bind the ListItems in the GridView.
 */
public class GeneralListAdapter extends SupportDataListAdapter<GeneralData>
        implements AdapterView.OnItemClickListener {
    /**
     * These positions must match the order in which GeneralListLoader.doQuery adds rows: file
     * storage first, microphone test second, and the transcription row third only when the loader
     * adds it.
     */
    public static final int FILE_STORAGE_POSITION = 0;
    public static final int MICROPHONE_TEST_LIST_POSITION = 1;
    public static final int REPORTEX_SIGN_UP_LIST_POSITION = 2;
    public static final int DATA_TRANSFER_LIST_POSITION = 99;
    /**
     * Used to reach the support FragmentManager when a tap opens a dialog; onDestroy sets it to
     * null.
     */
    private FragmentActivity mContext;
    /**
     * Assigned in onCreateLoader, so fromCursor can only convert rows once the loader has been
     * created.
     */
    private GeneralListLoader mLoader;


    /**
     * Creates the adapter.
     *
     * @param context       The context to use
     * @param loaderManager An interface to interact with LoaderManager
     * @param gridView      The CustomGridView to bind the adapter to
     */
    public GeneralListAdapter(FragmentActivity context, LoaderManager loaderManager,
            CustomGridView gridView) {
        super(context, loaderManager);
        // The adapter takes its own grid's clicks, so the host only needs to set it as the grid's
        // adapter.
        gridView.setOnItemClickListener(this);
        mContext = context;
    }

    /**
     * When the Fragment is destroyed, then inform the adapter to not use its resources.
     */
    public void onDestroy() {
        mContext = null;
        mLoader = null;
    }

    @Override
    protected GeneralData fromCursor(Cursor cursor) {
        // Delegated to the loader because the loader defines the cursor's column names.
        return mLoader.fromCursor(cursor);
    }

    @Override
    protected View newView(Context context, LayoutInflater inflater, int entry) {
        // All rows share one layout, which GeneralListItem fills through a SettingsViewHolder.
        return inflater.inflate(R.layout.item_settings, null, false);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the microphone test row can be disabled, and only while the recorder or the player
        // is not STOPPED. For example, isEnabled(1) returns false during recording, and the grid
        // then ignores taps on that row.
        boolean microphoneTestEnabled = true;
        if (position == MICROPHONE_TEST_LIST_POSITION) {
            AuReModel model = AuReApp.getModel();
            RecorderInfo recorderInfo = model.getRecorderModel().getRecorderInfo();
            PlayerInfo playerInfo = model.getPlayerModel().getPlayerInfo();
            microphoneTestEnabled = (recorderInfo.getStatus() == RecorderStatus.STOPPED
                    && playerInfo.getStatus() == PlayerStatus.STOPPED);
        }

        return microphoneTestEnabled;
    }

    @Override
    protected ItemAdapter<GeneralData> newItemAdapter(Context context, View view, int entry) {
        return new GeneralListItem(new SettingsViewHolder(view));
    }

    @Override
    protected Loader<Cursor> onCreateLoader(Context context) {
        // Each new loader reads the transcription flags again in its constructor, so recreating it
        // picks up the current settings.
        mLoader = new GeneralListLoader(context);
        return mLoader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
        switch (position) {
            case FILE_STORAGE_POSITION:
                FileStorageDialog.show(mContext.getSupportFragmentManager());
                break;
            case MICROPHONE_TEST_LIST_POSITION:
                // The analytics event is sent before the dialog opens, with the settings screen as
                // its source.
                AuReApp.getAnalyticsManager()
                        .sendMicrophoneTestStart(ApplicationScreen.SETTINGS);
                MicTestDialogFragment.show(mContext.getSupportFragmentManager());
                break;
            case REPORTEX_SIGN_UP_LIST_POSITION:
                // When transcription is already enabled, its settings fragment replaces the
                // R.id.fragment container and is pushed onto the back stack, so Back returns here.
                // Otherwise the sign-up wizard starts. commitAllowingStateLoss lets the
                // transaction go through even after the activity has saved its state.
                if (AuReApp.getModel().getSettingsModel().getReportexEnabled()) {
                    mContext.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment,
                                    new TranscriptionSettingsActivity.SettingsFragment())
                            .addToBackStack(null).commitAllowingStateLoss();
                } else {
                    SignUpWizardActivity.startActivity(mContext);
                }
                break;
            case DATA_TRANSFER_LIST_POSITION:
                DataTransferDialog.show(mContext.getSupportFragmentManager());
            default:
                // Do nothing
        }
    }
}
