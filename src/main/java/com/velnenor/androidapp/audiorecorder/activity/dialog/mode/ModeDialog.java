/*
 * Shows a single-choice list of audio modes inside an alert dialog and closes itself once a mode
 * is picked. onCreateDialog inflates the list and creates a ModeAdapter bound to it. The adapter
 * is wired as both the click and the long-click listener. It calls back onModeSelected, which
 * dismisses the dialog. onDestroy then releases the adapter's references to the activity and the
 * list.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.mode;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;

/**
 * Shows a dialog which choice between differents recording mode
 */
public class ModeDialog extends AureDialog
        implements ModeAdapter.OnModeSelectedListener {

    /**
     * Fragment tag that show looks up so it does not add a second copy.
     */
    public static final String TAG = "RecordingOptionDialog";

    private ModeAdapter mAdapter;

    /**
     * Called by a parent fragment/activity in order to show the dialog
     * @param manager       the fragment manager
     */
    public static void show(FragmentManager manager) {
        // Nothing is shown when the manager is missing, is destroyed or already holds a fragment
        // with this tag.
        if (manager != null
            && !manager.isDestroyed()
            && manager.findFragmentByTag(TAG) == null) {
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state, but then the addition may not be restored.
            manager.beginTransaction()
                    .add(ModeDialog.newInstance(), TAG)
                    .commitAllowingStateLoss();
        }
    }

    private static ModeDialog newInstance() {
        return new ModeDialog();
    }

    // --- LIFE CYCLE --- //

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = buildView();
        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_SETTINGS_TITLE_AUDIO_MODE));

        if (view != null) {
            builder.setView(view);
        }
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // need to destroy to not have leaked activity
        if (mAdapter != null) {
            // The adapter holds the activity and the ListView, so its references are cleared here
            // along with the field.
            mAdapter.onDestroy();
            mAdapter = null;
        }
    }

    private View buildView() {
        FragmentActivity activity = getActivity();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_file_storage_list, null);
        ListView listView = (ListView) view.findViewById(R.id.list);
        mAdapter = new ModeAdapter(activity, listView, this);
        // Single choice lets the adapter mark the saved mode's row as checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
        listView.setOnItemLongClickListener(mAdapter);
        return view;
    }

    // --- ADAPTER INTERFACE --- //

    @Override
    public void onModeSelected() {
        // Called by the adapter after the mode is already stored in the settings.
        dismiss();
    }
}
