/*
 * Shows the action list for one recording as an alert dialog titled with the entry's name. show
 * adds at most one instance under TAG, passing the entry as a parcelable argument;
 * onSaveInstanceState writes it back so it survives recreation. onCreateDialog restores the entry
 * before buildView, because the adapter needs it to filter options, and the adapter both fills the
 * list and handles taps. After an option is picked the adapter calls onOptionSelected, which
 * dismisses the dialog, and onDestroy releases the adapter.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption;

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
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * Options dialog for handling file options
 */
public class RecordingOptionsDialog extends AureDialog
        implements RecordingOptionsAdapter.OnOptionSelectedListener {

    public static final String TAG = "RecordingOptionsDialog";

    private static final String ARGS_ENTRY = "args_entry";

    private View mView;
    private Entry mEntry;
    private RecordingOptionsAdapter mAdapter;

    /**
     * Show the dialog.
     *
     * @param fragmentManager The fragment manager to use
     * @param entry The entry to show options for
     */
    public static void show(FragmentManager fragmentManager, Entry entry) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }

        // The tag check keeps repeated calls from stacking copies; commitAllowingStateLoss lets
        // the add go through even after the activity's state was saved.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            fragmentManager.beginTransaction()
                    .add(newInstance(entry), TAG).commitAllowingStateLoss();
        }
    }

    private static RecordingOptionsDialog newInstance(Entry entry) {
        RecordingOptionsDialog dialog = new RecordingOptionsDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ENTRY, entry);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A fresh dialog reads the entry from its arguments; a recreated one reads the copy stored
        // by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            mEntry = getArguments().getParcelable(ARGS_ENTRY);
        } else {
            mEntry = savedInstanceState.getParcelable(ARGS_ENTRY);
        }

        mView = buildView();

        AlertDialog.Builder builder = getBuilderWithTitle(mEntry.getName());
        if (mView != null) {
            builder.setView(mView);
        }

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is set in buildView during onCreateDialog; if the fragment is destroyed before
        // a dialog was built it is still null.
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mEntry != null) {
            outState.putParcelable(ARGS_ENTRY, mEntry);
        }
        super.onSaveInstanceState(outState);
    }

    private View buildView() {
        FragmentActivity activity = getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_list_item, null);
        ListView list = (ListView) view.findViewById(R.id.list);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Uses the activity's fragment manager, so the action dialogs opened by the adapter belong
        // to the activity rather than to this dialog, which is dismissed right after.
        mAdapter = new RecordingOptionsAdapter(activity, fm, mEntry, this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(mAdapter);
        return view;
    }

    @Override
    public void onOptionSelected(RecordingOption option) {
        // Called by the adapter only after the chosen action has been started.
        dismiss();
    }
}
