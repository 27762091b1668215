/*
 * Offers the available storage providers as destinations for moving one or more recorded entries.
 * show packs the entries into the fragment arguments. onCreateDialog reads them back, or reads
 * them from saved state after recreation, then builds the list with a ProviderListAdapter and
 * starts its loader. As rows are bound, the adapter calls onUpdate, which checks the provider the
 * entries already share. Tapping or long-pressing a row hands the entries to the provider manager
 * if that provider is enabled. Otherwise it shows SdCardConfirmationDialog and queues the entries
 * in the pending move model, and the dialog dismisses in both cases.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.move;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.account.CheckProviderState;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.sdcard.SdCardConfirmationDialog;
import com.velnenor.androidapp.audiorecorder.activity.settingslist.ProviderListAdapter;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *  Dialog to display the different move possibilities
 */
public class MoveFileDialog extends AureDialog implements
        AdapterView.OnItemClickListener, ProviderListAdapter.UpdateCallback, AdapterView.OnItemLongClickListener {

    public static final String TAG = "MoveFileDialog";
    /**
     * Key for the entry list in both the fragment arguments and the saved instance state.
     */
    private static final String ARGS_ENTRY = "args_entry";

    private ProviderListAdapter mAdapter;
    private ArrayList<Entry> mEntries;
    private ListView mListView;

    /**
     * Construct and show a dialog to move one or more entries to a different destination
     * @param fragmentManager   a valid fragment manager
     * @param entries           an array list with one or more entries
     */
    public static void show(FragmentManager fragmentManager, ArrayList<Entry> entries) {
        // Returns without showing anything if the manager is missing, is destroyed or already
        // holds a fragment with this tag.
        if (fragmentManager == null
            || fragmentManager.isDestroyed()
            || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        MoveFileDialog dialog = MoveFileDialog.newInstance(entries);
        fragmentManager.beginTransaction()
                .add(dialog, TAG)
                .commitAllowingStateLoss();
    }

    private static MoveFileDialog newInstance(ArrayList<Entry> entries) {
        MoveFileDialog dialog = new MoveFileDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_ENTRY, entries);
        dialog.setArguments(args);
        return dialog;
    }

    // --- LIFE CYCLE --- //

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fresh dialog reads the entries from its arguments, while a recreated one reads the
        // copy written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mEntries = getArguments().getParcelableArrayList(ARGS_ENTRY);
        } else {
            mEntries = savedInstanceState.getParcelableArrayList(ARGS_ENTRY);
        }
        String title = getString(R.string.AURE_DIALOG_MOVE_TITLE);

        View view = buildView();
        // buildView is what creates mAdapter, so the loader can only be started after it.
        mAdapter.initLoader();

        AlertDialog.Builder builder = getBuilderWithTitle(title);

        if (view != null) {
            builder.setView(view);
        }

        return builder.create();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mEntries != null) {
            // Saved so that a recreated dialog still knows which entries to move.
            outState.putParcelableArrayList(ARGS_ENTRY, mEntries);
        }
        super.onSaveInstanceState(outState);
    }

    private View buildView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_move_list, null);

        mAdapter = new ProviderListAdapter(getActivity(), getLoaderManager(), this);

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        return view;
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        moveFile(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loader started in onCreateDialog before the adapter reference is dropped.
        mAdapter.destroyLoader();
        mAdapter = null;
        mEntries = null;
        mListView = null;
    }

    // --- ADAPTER --- //

    @Override
    public void onUpdate(Context context, ItemAdapter<Account> adapter, int position, Account account) {
        // When the entries come from different providers, no row can be checked. Otherwise the row
        // whose account uses the shared provider is checked, marking where the entries already
        // are.
        ProviderType current = fromSamePlace(mEntries);
        if (current == null) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        } else {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        mListView.setItemChecked(position, account.getProviderType() == current);
    }

    /**
     * Returns the provider type shared by all entries, or null if they differ
     */
    private ProviderType fromSamePlace(List<Entry> entries) {
        ProviderType providerType = null;
        int index = 0;

        // For entries with non-null provider types, counts those that share the first entry's
        // type. For example, providers A, A, B give index 2 of 3 and return null, while A, A
        // return A. An empty list returns null.
        for (Entry e : entries) {
            if (providerType == null) {
                providerType = e.getProviderType();
            }
            if (providerType == e.getProviderType()) {
                index++;
            }
        }
        return index == entries.size() ? providerType : null;

    }

    // --- ITEM CLICK --- //

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        moveFile(position);
        return true;
    }


    private void moveFile(int position) {
        Account item = mAdapter.getItem(position);
        if (item != null) {
            ProviderType type = item.getProviderType();

            // An enabled provider receives the move at once and the choice is sent to analytics.
            // Otherwise the entries wait in the pending move model while the confirmation dialog
            // is shown.
            if (new CheckProviderState(type).isProviderEnabled()) {
                AuReApp.getProviderManager().moveFile(mEntries, type);
                AuReApp.getAnalyticsManager().sendMoveOption(type);
            } else {
                SdCardConfirmationDialog.display(getActivity().getSupportFragmentManager());
                AuReApp.getModel().getPendingMoveModel().addEntries(mEntries);
            }
            // Leaves multiple selection mode whichever branch ran.
            AuReApp.getModel().getSelectionModel().setMultipleSelection(false);
        }
        // The dialog is dismissed even when the row has no account.
        dismiss();
    }

}
