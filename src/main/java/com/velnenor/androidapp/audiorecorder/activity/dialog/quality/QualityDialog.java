/*
 * Fragment dialog that shows the quality list and closes itself once a row is picked. show adds it
 * under TAG only when no fragment with that tag is present. onCreateDialog inflates the list and
 * wires a QualityAdapter as its data source and click handler. The adapter calls onQualitySelected
 * after saving, which dismisses the dialog, and onDestroy makes the adapter drop its references.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.quality;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;

/**
 * Dialog to select the audio quality
 */
public class QualityDialog extends AureDialog implements QualityAdapter.OnQualitySelectedListener {

    /**
     * Used both to add the fragment and to detect one already shown.
     */
    public static final String TAG = "RecordingOptionDialog";

    private QualityAdapter mAdapter;

    /**
     * Show quality dialog
     *
     * @param fragmentManager
     *            to find and start transaction
     */
    public static void show(FragmentManager fragmentManager) {
        // Skips a null or destroyed manager and an existing instance, so repeated requests show
        // one dialog; commitAllowingStateLoss lets the add go through even after the activity
        // state was saved.
        if (fragmentManager != null && !fragmentManager.isDestroyed() &&
                fragmentManager.findFragmentByTag(TAG) == null) {
            fragmentManager.beginTransaction()
                    .add(QualityDialog.newInstance(), TAG)
                    .commitAllowingStateLoss();
        }
    }

    private static QualityDialog newInstance() {
        return new QualityDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = buildView();
        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_SETTINGS_TITLE_AUDIO_QUALITY));
        if (view != null) {
            builder.setView(view);
        }
        return builder.create();
    }

    /**
     * Functions to be performed when the dialog is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter exists only once buildView has run, so it is checked before release.
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
    }

    private View buildView() {
        FragmentActivity activity = getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_file_storage_list, null);
        ListView listView = (ListView)view.findViewById(R.id.list);

        // Passing this as listener is how a selection reaches onQualitySelected and closes the
        // dialog.
        mAdapter = new QualityAdapter(activity, listView, this);

        // Single-choice mode lets the adapter's setItemChecked show exactly one checked row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
        listView.setOnItemLongClickListener(mAdapter);

        return view;
    }

    /**
     * Dismisses the dialog once a quality is selected
     */
    @Override
    public void onQualitySelected() {
        dismiss();
    }
}
