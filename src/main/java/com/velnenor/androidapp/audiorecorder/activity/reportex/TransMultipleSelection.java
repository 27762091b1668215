/*
 * Drives the contextual action bar of a list in multiple-choice mode and mirrors the checked rows
 * into the application-wide transcription selection model, which is the only place the selection
 * is kept. onCreateActionMode shows the count and subscribes to the model, and
 * onItemCheckedStateChanged adds or removes entries and refreshes the count. The delete and share
 * actions work on a copy of the model's entries. The mode ends either directly or when the model
 * leaves multiple selection, and onDestroyActionMode unsubscribes and switches the model out of
 * multiple selection.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.delete.DeleteMultipleTransDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.delete.DeleteSingleTranscriptDialog;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.model.TranscriptModel;
import com.velnenor.androidapp.audiorecorder.model.memory.TranscriptionSelectionModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.common.model.Model;

import java.util.ArrayList;

/**
 * The action mode of the transcripts list that lets the user delete or share several
 * transcripts at once. The selected rows are kept in the transcription selection model.
 */
public class TransMultipleSelection implements AbsListView.MultiChoiceModeListener {

    private final FragmentActivity mContext;

    private final ListView mList;

    /**
     * The running action mode, non-null only between onCreateActionMode and onDestroyActionMode;
     * the selection listener uses it to end the mode.
     */
    private ActionMode mActionMode;

    /**
     * Ends the action mode when the selection model leaves multiple selection, as the delete
     * dialogs do once they have deleted.
     */
    private final Model.NotifyChangeListener mSelectionListener =
            new Model.NotifyChangeListener() {
                @Override
                public void onAddNotifyChange() {
                    if (mActionMode != null && !getSelectionModel().isMultipleSelection()) {
                        mActionMode.finish();
                    }
                }
            };

    /**
     * Wires the action mode to the list.
     *
     * @param context the activity of the list
     * @param list    the transcripts list
     */
    public TransMultipleSelection(FragmentActivity context, ListView list) {
        mContext = context;
        mList = list;
        // The choice mode follows the model, so a list built while the model is already in
        // multiple selection starts in the modal multiple-choice mode; otherwise at most one row
        // can be checked.
        if (getSelectionModel().isMultipleSelection()) {
            mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        } else {
            mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // A multi-choice listener is only called in CHOICE_MODE_MULTIPLE_MODAL, so in single mode
        // this registration has no effect.
        mList.setMultiChoiceModeListener(this);
    }

    private static TranscriptionSelectionModel getSelectionModel() {
        return AuReApp.getModel().getTranscriptionSelectionModel();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                          boolean checked) {
        Object item = mList.getAdapter().getItem(position);
        // Header rows of the timeline are not transcripts and are never selected.
        if (item instanceof TimelineEntry
                && ((TimelineEntry) item).getType() != TimelineEntry.TIMELINE_HEADER_TYPE) {
            if (checked) {
                getSelectionModel().addEntry((Entry) item);
            } else {
                getSelectionModel().removeEntry((Entry) item);
            }
        }
        // The title is the model's count, not the list's checked count, so checking a header row
        // leaves the number unchanged.
        mode.setTitle(String.valueOf(getSelectionModel().getEntries().size()));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.cab_transcripts_menu, menu);
        mode.setTitle(String.valueOf(getSelectionModel().getEntries().size()));
        mActionMode = mode;
        // Subscribing here and unsubscribing in onDestroyActionMode keeps the listener registered
        // only while a mode exists.
        getSelectionModel().addNotifyChangeListener(mSelectionListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContext.getWindow().setStatusBarColor(
                    mContext.getResources().getColor(R.color.statusbar_color));
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the framework the menu was not changed, so the items inflated in
        // onCreateActionMode stay as they are.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // A copy, so the dialogs get a fixed list even if the selection changes meanwhile.
        ArrayList<Entry> entries = new ArrayList<>(getSelectionModel().getEntries());
        switch (item.getItemId()) {
            case R.id.delete:
                // With two or more entries the multiple dialog gets the list and the mode stays
                // open until the selection listener ends it, once the model leaves multiple
                // selection. With no entries nothing happens.
                if (entries.size() > 1) {
                    DeleteMultipleTransDialog.show(mContext.getSupportFragmentManager(), entries);
                } else if (entries.size() > 0) {
                    Transcript transcript = AuReApp.getModel().getTranscriptionModel()
                            .getTranscript(entries.get(0).getId());
                    // A transcript already gone from the model gets no dialog, but the mode still
                    // ends.
                    if (transcript != null) {
                        DeleteSingleTranscriptDialog.show(mContext.getSupportFragmentManager(),
                                transcript);
                    }
                    // The single dialog does not end the selection itself.
                    mode.finish();
                }
                break;
            case R.id.share:
                // The mode ends even when nothing could be shared.
                shareTranscripts(entries);
                mode.finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shares the text of the selected transcripts, each under its title.
     */
    private void shareTranscripts(ArrayList<Entry> entries) {
        TranscriptModel model = AuReApp.getModel().getTranscriptionModel();
        StringBuilder text = new StringBuilder();
        for (Entry entry : entries) {
            Transcript transcript = model.getTranscript(entry.getId());
            if (transcript == null) {
                continue;
            }
            // The divider goes between transcripts, not before the first: with titles A and B the
            // text reads A, divider, A's text, divider, B, divider, B's text.
            if (text.length() > 0) {
                text.append(TranscriptUtils.SPEAKER_DIVIDER);
            }
            text.append(transcript.getTitle()).append(TranscriptUtils.SPEAKER_DIVIDER)
                    .append(TranscriptUtils.getTranscription(mContext, transcript).trim());
        }
        // Empty when every selected transcript was missing from the model, so no chooser is
        // opened.
        if (text.length() == 0) {
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        mContext.startActivity(Intent.createChooser(sendIntent,
                mContext.getText(R.string.AURE_TRANSCRIPT_SHARE)));
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The listener is removed before the model changes below, so that change does not call
        // back into a mode that is already ending.
        getSelectionModel().removeNotifyChangeListener(mSelectionListener);
        mActionMode = null;
        // This runs however the mode ended, by the user, a delete dialog or an action, so the
        // model always leaves multiple selection along with it.
        getSelectionModel().setMultipleSelection(false);
    }
}
