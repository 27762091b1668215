package com.velnenor.androidapp.audiorecorder.activity.recordings;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.actionbar.ActionBarAdapter;
import com.velnenor.androidapp.audiorecorder.activity.dialog.delete.DeleteMultipleDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.delete.DeleteSingleDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.move.MoveFileDialog;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.FileOption;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.OptionScreen;
import com.velnenor.androidapp.audiorecorder.model.memory.SelectionModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

import java.util.ArrayList;

/**
 * Class that represents the action mode that allows the user
 * to apply multiple selection through different actions:
 * DELETE, MOVE, SHARE, etc
 */
public class MultipleSelection implements AbsListView.MultiChoiceModeListener {

    /**
     * Activity that contains the list view
     */
    private FragmentActivity mContext;

    /**
     * Class in charge of binding ActionBar menu menu
     */
    private ActionBarAdapter mActionBarAdapter;

    /**
     * List view that contains multiple selection objects
     */
    private ListView mList;

    /**
     * Constructor for MultipleSelection class by using the Long click parameters on top
     *
     * @param context Activity that contains the list view
     * @param list    instance were the long click took place
     */
    public MultipleSelection(FragmentActivity context, ListView list) {
        // Feed data
        mContext = context;
        mList = list;

        // Prepare for multiple selection
        if (AuReApp.getModel().getSelectionModel().isMultipleSelection()) {
            // Multiple selection
            mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        } else {
            // Single selection
            mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // Enable multiple selection mode by now
        mList.setMultiChoiceModeListener(this);
    }

    @Override
    public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id,
            boolean checked) {
        // Assumes the adapter items are Entry objects; the cast fails otherwise.
        Entry entry = (Entry) mList.getAdapter().getItem(position);

        // Click detected
        SelectionModel selection = AuReApp.getModel().getSelectionModel();
        // The selection model is the single source of the selected set. The title always shows its
        // current size.
        if (checked) {
            selection.addEntry(entry);
        } else {
            selection.removeEntry(entry);
        }

        // Update CAB state
        mode.setTitle(String.valueOf(selection.getEntries().size()));
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {

        // Inflate the CAB menu
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.cab_menu, menu);

        // Set initial size
        mode.setTitle(String.valueOf(AuReApp.getModel().getSelectionModel().getEntries().size()));

        // Build the adapter for the action bar
        mActionBarAdapter = new ActionBarAdapter(mContext, mContext.getSupportLoaderManager(),
                mode);

        // mContext is used above without a check, so this null check only guards the status bar
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mContext != null) {
            mContext.getWindow().setStatusBarColor(mContext.getResources().getColor(R.color.statusbar_color));
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
        // There is no preparation needed
        return false;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
        // Restart loader
        mActionBarAdapter.restartLoader();

        // A copy is taken so the dialogs and the share call get a fixed list, even if the
        // selection changes afterwards.
        ArrayList<Entry> entries =
                new ArrayList<>(AuReApp.getModel().getSelectionModel().getEntries());

        switch (item.getItemId()) {
            case R.id.delete:

                AuReApp.getAnalyticsManager().sendFileOption(FileOption.DELETE, OptionScreen.MULTIPLE_SELECTION);
                // Delete
                if (entries.size() > 1) {
                    DeleteMultipleDialog.show(mContext.getSupportFragmentManager(), entries);
                } else if (entries.size() > 0) {
                    DeleteSingleDialog.show(mContext.getSupportFragmentManager(), entries.get(0));
                }
                break;
            case R.id.move:
                // Move
                MoveFileDialog.show(mContext.getSupportFragmentManager(), entries);
                break;
            case R.id.share:

                AuReApp.getAnalyticsManager().sendFileOption(FileOption.SHARE, OptionScreen.MULTIPLE_SELECTION);
                // Share
                AuReApp.getProviderManager().shareFile(mContext, entries);
                // Only share closes the action mode here; delete and move leave it open while
                // their dialog is shown.
                mode.finish();
                break;
            default:
                // Nothing at the moment
                break;
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {

        // Clean container
        AuReApp.getModel().getSelectionModel().setMultipleSelection(false);

        // Clean loader when leaving CAB
        if (mActionBarAdapter != null) {
            mActionBarAdapter.destroyLoader();
        }
    }

    public void onDestroy() {
        mContext = null;
        mList = null;
    }
}
