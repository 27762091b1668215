/*
 * Backs the transcription settings grid with rows from a ReportexListLoader and routes taps on
 * them. It follows the same loader contract as MyAccountListAdapter: onCreateLoader keeps the
 * loader it builds, and fromCursor delegates to it. Tapping My account pushes a MyAccountFragment,
 * tapping privacy policy opens a dialog, and the other rows open a link Uri taken from the
 * settings model.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings.reportex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.reportex.PrivacyDialog;
import com.velnenor.androidapp.audiorecorder.activity.settings.GeneralData;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.view.CustomGridView;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;
import com.velnenor.androidapp.common.activity.adapter.SupportDataListAdapter;

/**
 * Adapter for generating list items at Transcription settings list.
 */
public class ReportexListAdapter extends SupportDataListAdapter<GeneralData> implements AdapterView.OnItemClickListener {

    /**
     * These must match the private copies in ReportexListLoader, which adds rows in the same
     * order; the constants are duplicated rather than shared, so any change means editing both
     * files.
     */
    private static final int MY_ACCOUNT_POSITION = 0;
    private static final int LEARN_MORE_POSITION = 1;
    private static final int FAQ_POSITION = 2;
    private static final int PRIVACY_POLICY_POSITION = 3;
    private static final int TERMS_AND_CONDITIONS_POSITION = 4;

    private ReportexListLoader mLoader;
    private FragmentActivity mContext;

    public ReportexListAdapter(FragmentActivity context, LoaderManager loaderManager, CustomGridView listView){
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
        // Relies on onCreateLoader having assigned mLoader first.
        return mLoader.fromCursor(cursor);
    }

    @Override
    protected View newView(Context context, LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_settings_no_icon, null, false);
    }

    @Override
    protected ItemAdapter<GeneralData> newItemAdapter(Context context, View view, int loaderId) {
        return new ReportexListItem(new ReportexViewHolder(view));
    }

    @Override
    protected Loader<Cursor> onCreateLoader(Context context) {
        mLoader = new ReportexListLoader(context);
        return mLoader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == MY_ACCOUNT_POSITION) {
            AuReApp.getAnalyticsManager().sendTranscriptionAction("My account pressed");
            MyAccountFragment myAccountFragment = new MyAccountFragment();
            // Swaps the fragment in the R.id.fragment container and adds the swap to the back
            // stack, so Back returns to this list. commitAllowingStateLoss lets the commit go
            // through even after the activity's state is saved, at the cost of losing the change
            // if that state is restored.
            mContext.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, myAccountFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else if (position == PRIVACY_POLICY_POSITION) {
            PrivacyDialog.show(mContext);
        } else {
            Intent intent;
            SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
            // Any position other than FAQ and terms falls to the default branch, which here means
            // learn more at position 1; LEARN_MORE_POSITION itself is never compared.
            switch (position) {
                case FAQ_POSITION:
                    AuReApp.getAnalyticsManager().sendTranscriptionAction("FAQ pressed");
                    intent = new Intent(Intent.ACTION_VIEW, settingsModel.getFaqLink());
                    break;
                case TERMS_AND_CONDITIONS_POSITION:
                    AuReApp.getAnalyticsManager().sendTranscriptionAction("terms_and_cond pressed");
                    intent = new Intent(Intent.ACTION_VIEW, settingsModel.getTermsAndConditionsLink());
                    break;
                default:
                    AuReApp.getAnalyticsManager().sendTranscriptionAction("Learn more pressed");
                    intent = new Intent(Intent.ACTION_VIEW, settingsModel.getLearnMoreLink());
                    break;
            }
            // Every branch assigns intent, so it is always set here; startActivity throws
            // ActivityNotFoundException if no app can view the Uri.
            mContext.startActivity(intent);
        }

    }
}
