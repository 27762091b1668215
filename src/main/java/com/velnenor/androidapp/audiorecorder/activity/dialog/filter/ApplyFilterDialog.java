package com.velnenor.androidapp.audiorecorder.activity.dialog.filter;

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
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * {@link DialogFragment} used to apply filters to a Entry.
 */
public class ApplyFilterDialog extends AureDialog implements ApplyFilterAdapter.OnFilterSelectedListener {
    /**
     * A tag used for this {@link DialogFragment}.
     */
    public static final String TAG = "RecordingDetailsDialog";

    private static final String ARGS_ENTRY = "args_entry";

    private ApplyFilterAdapter mAdapter;

    private Entry mEntry;

    /**
     * Creates a new instance of {@link ApplyFilterDialog} and displays it.
     *
     * @param fm the FragmentManager used to display the dialog.
     * @param entry the entry the filter should be applied to.
     */
    public static void show(FragmentManager fm, Entry entry) {
        // Skipped when the manager is gone or a dialog with this tag is already added, so repeated
        // calls show only one dialog.
        if (fm != null && !fm.isDestroyed() && (fm.findFragmentByTag(TAG) == null)) {
            // Allowing state loss lets the dialog be shown after the activity state was saved, at
            // the price of not being restored.
            fm.beginTransaction()
                    .add(newInstance(entry), TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Creates a new instance of this {@link DialogFragment}.
     *
     * @param entry the entry the filter should be applied to.
     * @return the created dialog fragment.
     */
    private static ApplyFilterDialog newInstance(Entry entry) {
        ApplyFilterDialog dialog = new ApplyFilterDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARGS_ENTRY, entry);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the entry comes from the saved state, which onSaveInstanceState fills only
        // when mEntry was not null.
        if (savedInstanceState == null) {
            mEntry = (Entry) getArguments().getParcelable(ARGS_ENTRY);
        } else {
            mEntry = (Entry) savedInstanceState.getParcelable(ARGS_ENTRY);
        }

        View view = buildView();
        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_RECORDINGS_FILTER_TITLE));
        // buildView always inflates a view here, so this check does not fail in practice.
        if (view != null) {
            builder.setView(view);
        }
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is set only in buildView, so it is still null if onCreateDialog never ran.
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
        FragmentActivity context = getActivity();

        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_apply_filter, null);

        ListView list = (ListView) view.findViewById(R.id.list);

        // Built with mEntry already set above, so onCreateDialog must read the entry before
        // building the view.
        mAdapter = new ApplyFilterAdapter(context, mEntry, this);

        list.setAdapter(mAdapter);
        list.setOnItemClickListener(mAdapter);

        return view;
    }

    @Override
    public void onFilterSelected(RecordingFilter filter) {
        // Any selection closes the dialog; the filter work itself was started by the adapter.
        dismiss();
    }
}
