/*
 * Shows the details list for one recording in a dialog with a single OK button. The entry travels
 * in the arguments bundle and, after recreation, in saved state. buildView wires a
 * RecordingDetailsAdapter for the rows and a RecordingLocationAdapter that loads the storage path.
 * That loader runs between onStart and onStop, and each loaded location is pushed into the rows
 * adapter through onRecordingLocationLoaded.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
 * A dialog for showing details about recording.
 * <p>
 * It shows the name, date, length, format and location.
 */
public class RecordingDetailsDialog extends AureDialog
    implements RecordingLocationAdapter.OnRecordingLocationLoadedListener {

    public static final String TAG = "RecordingDetailsDialog";

    private static final String ARGS_ENTRY = "args_entry";

    private Entry mEntry;

    private RecordingDetailsAdapter mAdapter;

    private RecordingLocationAdapter mLocationAdapter;

    /**
     * Shows the dialog.
     *
     * @param fragmentManager The manager to get the fragment.
     * @param entry The entry with recording information.
     */
    public static void show(FragmentManager fragmentManager, Entry entry) {
        // Skips a null or destroyed manager and never adds a second dialog while one tagged TAG is
        // present.
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            RecordingDetailsDialog dialog = newInstance(entry);
            fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        }
    }

    private static RecordingDetailsDialog newInstance(Entry entry) {
        RecordingDetailsDialog dialog = new RecordingDetailsDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARGS_ENTRY, entry);
        dialog.setArguments(args);

        return dialog;
    }

    public RecordingDetailsDialog() {
        // Needed by DialogFragment
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved state holds the entry that onSaveInstanceState wrote under the same key as the
        // arguments.
        if (savedInstanceState == null) {
            mEntry = getArguments().getParcelable(ARGS_ENTRY);
        } else {
            mEntry = savedInstanceState.getParcelable(ARGS_ENTRY);
        }

        String title = getString(R.string.AURE_RECORDINGS_DETAILS_TITLE);
        View layout = buildView();
        AlertDialog.Builder dialogBuilder = getBuilderWithTitle(title);

        if (layout != null) {
            // OK only dismisses the dialog; nothing is saved or reported when the details close.
            dialogBuilder.setView(layout).setPositiveButton(getActivity()
                    .getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RecordingDetailsDialog.this.dismiss();
                        }
            });
        }

        return dialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mLocationAdapter is created in buildView during onCreateDialog, which the fragment runs
        // before onStart. Each stop destroys the loader and the next start creates it again, so
        // the location is reloaded every time the dialog becomes visible.
        mLocationAdapter.initLoader();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationAdapter.destroyLoader();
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
    public void onSaveInstanceState(Bundle state) {

        if (mEntry != null) {
            state.putParcelable(ARGS_ENTRY, mEntry);
        }
        super.onSaveInstanceState(state);
    }

    private View buildView() {

        FragmentActivity context = getActivity();
        LayoutInflater inflater = context.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_list_item, null);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setFocusable(false);
        mAdapter = new RecordingDetailsAdapter(context, mEntry);
        list.setAdapter(mAdapter);

        // Uses the activity's framework LoaderManager rather than one owned by this fragment, with
        // this dialog receiving each loaded path.
        mLocationAdapter = new RecordingLocationAdapter(
                context, context.getLoaderManager(), this);

        return view;
    }

    @Override
    public void onRecordingLocationLoaded(String location) {
        // Hands the path to the rows adapter, which keeps it only for SD card entries and redraws
        // the list.
        mAdapter.updateLocation(location);
    }
}
