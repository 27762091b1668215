/*
 * Shows a list of actions for one transcript, titled with the transcript's title. The transcript
 * is passed as a Parcelable under ARGS_TRANSCRIPT, first in the arguments and later in saved
 * state, so it survives recreation. TranscriptOptionsAdapter fills the list, handles its clicks
 * and is given this dialog as its OnOptionSelectedListener. onOptionSelected only closes the
 * dialog.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.transcriptoption;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;

public class TranscriptOptionsDialog extends AureDialog implements TranscriptOptionsAdapter.OnOptionSelectedListener {

    /**
     * Public, so code outside this class can find the shown dialog by this tag.
     */
    public static final String TAG = "TranscriptOptionsDialog";

    private static final String ARGS_TRANSCRIPT = "args_transcript";

    private Transcript mTranscript;

    private TranscriptOptionsAdapter mAdapter;

    public static void show(@Nullable FragmentManager fragmentManager,
                            @NonNull Transcript transcript) {
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            Fragment dialog = fragmentManager.findFragmentByTag(TAG);
            if (dialog == null) {
                fragmentManager.beginTransaction().add(newInstance(transcript), TAG).commitAllowingStateLoss();
            }
        }
    }

    private static TranscriptOptionsDialog newInstance(@NonNull Transcript transcript) {
        TranscriptOptionsDialog transcriptOptionsDialog = new TranscriptOptionsDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_TRANSCRIPT, transcript);
        transcriptOptionsDialog.setArguments(args);
        return transcriptOptionsDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved state takes priority over the arguments. Both store the transcript under the same
        // key, and mTranscript must be non-null for the getTitle call below.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        mTranscript = args.getParcelable(ARGS_TRANSCRIPT);

        AlertDialog.Builder builder = getBuilderWithTitle(mTranscript.getTitle());
        View view = buildView();
        if (view != null) {
            builder.setView(view);
        }
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources; mAdapter is set in buildView, so it is still null if
        // onCreateDialog never ran.
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mTranscript is null until onCreateDialog has run, so nothing is saved before then.
        if (mTranscript != null) {
            outState.putParcelable(ARGS_TRANSCRIPT, mTranscript);
        }
        super.onSaveInstanceState(outState);
    }

    private View buildView() {

        FragmentActivity activity = getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_list_item, null);
        ListView listView = (ListView) view.findViewById(R.id.list);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The adapter gets the activity's fragment manager and this dialog as its listener.
        mAdapter = new TranscriptOptionsAdapter(activity, fragmentManager, mTranscript, this);
        listView.setAdapter(mAdapter);
        // The adapter, not the dialog, receives item clicks.
        listView.setOnItemClickListener(mAdapter);
        return view;
    }

    @Override
    public void onOptionSelected(TranscriptOption option) {
        dismiss();
    }

}
