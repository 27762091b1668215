/*
 * Runs the Recordings tab of a real MainActivity under Robolectric, with the HostMedia and
 * PlaybackHost shadows installed for the extractor, retriever, scanner and speaker. Before each
 * test, setUp feeds the host microphone and records twice through the PlaybackHost, opens the
 * recordings screen, and waits until both recordings are listed as audio rows. The tests then act
 * on those rows through the row, tap and listener helpers. Results arrive asynchronously, so the
 * tests poll them with mHost.await instead of asserting at once. The helpers read mActivity and
 * mList, so they only work after setUp has run.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings;

import static com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptionFixture.background;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.delete.DeleteMultipleDialog;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The Recordings tab of the real MainActivity after two recordings made through the recorder
 * service: the list, a tap that plays a recording through the player service to its end, and
 * the multiple selection a long press starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class,
        PlaybackHost.Speaker.class})
public class RecordingsFragmentTest {

    // JUnit makes a new instance for each test, so each test gets its own started host before
    // setUp feeds it.
    private final PlaybackHost mHost = new PlaybackHost().start();
    // Kept so the first test can compare the stored file, and what the speaker played, with
    // exactly the samples that were fed.
    private short[] mOlderSamples;
    private Entry mOlder;
    private Entry mNewer;
    private MainActivity mActivity;
    private ListView mList;
    /** The recording rows, from the top. */
    private List<Integer> mRows;

    @Before
    public void setUp() throws Exception {
        // 44100 samples here and 2 * 44100 below give the two recordings whose info lines the
        // first test expects to start with 00:00:01 and 00:00:02.
        mOlderSamples = mHost.feedMicrophone(44100);
        mOlder = mHost.record();
        // Moves the host clock on between the two recordings so they are not made at the same
        // moment.
        mHost.nextSecond();
        mHost.feedMicrophone(2 * 44100);
        mNewer = mHost.record();
        mActivity = mHost.openRecordings();
        mList = (ListView) mActivity.findViewById(R.id.recordings_list);
        // The list fills asynchronously, so the row positions are only read once both audio rows
        // exist.
        mHost.await(() -> PlaybackHost.audioRows(mList).size() == 2);
        // Holds list positions, not child indexes: the list can also hold rows that are not of the
        // audio type.
        mRows = PlaybackHost.audioRows(mList);
    }

    @Test
    public void twoRecordings_areListedNewestFirst_andATapPlaysOneToItsEnd() throws Exception {
        // Position 0 holds the newer, two-second recording, so the list is sorted newest first.
        assertEquals(mNewer.getSimpleName(), text(row(mRows.get(0)), R.id.filename));
        assertEquals(mOlder.getSimpleName(), text(row(mRows.get(1)), R.id.filename));
        assertTrue(text(row(mRows.get(0)), R.id.info).startsWith("00:00:02, "));
        assertTrue(text(row(mRows.get(1)), R.id.info).startsWith("00:00:01, "));

        // Taps the older, one-second recording so that playback ends quickly on its own.
        tap(mRows.get(1));
        View player = mActivity.findViewById(R.id.player);
        mHost.await(() -> PlaybackHost.player() == PlayerStatus.PLAYING && player.isShown());
        assertEquals(mOlder.getSimpleName(), text(player, R.id.audio_description));
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_button).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.play_button).getVisibility());
        // The tapped row stays checked while its recording plays.
        assertTrue(mList.isItemChecked(mRows.get(1)));
        assertEquals("Playing", mHost.notificationText(shadowOf(mHost.playerService())
                .getLastForegroundNotification(), R.id.notification_title));

        // The end of the file stops the player, which lets its service go.
        mHost.await(() -> PlaybackHost.player() == PlayerStatus.STOPPED
                && mHost.playerService() == null);
        // Reading the stored file back shows that recording kept the fed samples unchanged.
        assertArrayEquals(mOlderSamples, HostMedia.readSamples(
                AuReApp.getModel().getInternalPublicModel().getFile(mOlder)));
        // The speaker heard every fed sample, so playback ran to the end of the file rather than
        // stopping early.
        assertArrayEquals(mOlderSamples, mHost.heard());
        // The play button only comes back after the STOPPED status, so this is polled as well.
        mHost.await(() -> player.findViewById(R.id.play_button).isShown());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.pause_button).getVisibility());
    }

    @Test
    public void longPressThenTap_picksTwoRecordings_andDeleteRemovesBoth() throws Exception {
        // onItemLongClick returning true means the long press was consumed, and it starts multiple
        // selection on the newer row.
        assertTrue(mList.getOnItemLongClickListener().onItemLongClick(mList, row(mRows.get(0)),
                mRows.get(0), mList.getItemIdAtPosition(mRows.get(0))));
        // While selection is active, a tap adds the row to the selection instead of playing it, as
        // the null player service checked below confirms.
        tap(mRows.get(1));
        mHost.await(() -> row(mRows.get(0)).findViewById(R.id.checkbox_image).isShown()
                && row(mRows.get(1)).findViewById(R.id.checkbox_image).isShown());
        assertEquals(2, AuReApp.getModel().getSelectionModel().getEntries().size());
        assertEquals(2, mList.getCheckedItemCount());
        View bar = mActivity.getWindow().getDecorView();
        // In selection mode the action bar title shows the number of selected rows.
        assertEquals("2", text(bar, android.support.v7.appcompat.R.id.action_bar_title));
        assertNull(mHost.playerService());
        assertFalse(row(mRows.get(0)).findViewById(R.id.overflow).isShown());

        // performClick returns true only when a click listener ran on the delete button found in
        // the bar.
        assertTrue(menuItem(bar, R.id.delete).performClick());
        // The confirmation dialog is a fragment added asynchronously, so the test waits for its
        // tag before pressing the positive button.
        mHost.await(() -> dialog() != null);
        ((AlertDialog) dialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Deleting both recordings leaves the list empty and shows the empty view; the model's
        // file list is also checked to be empty below.
        mHost.await(() -> mList.getCount() == 0
                && mActivity.findViewById(android.R.id.empty).isShown());
        assertFalse(AuReApp.getModel().getSelectionModel().isMultipleSelection());
        assertEquals(0, AuReApp.getModel().getInternalPublicModel().listFiles().getCount());
    }

    @Test
    public void aTranscribingRecording_whoseRenameFails_showsRetryWithoutTheSpinner()
            throws Exception {
        // As ReportexActivity starts a transcription, then as RequestQueue stores a failed rename.
        // The list has a row per operation. The failed one sorts just before the transcribing
        // one, so it takes that row's place and is bound on its view.
        store(mOlder, OperationType.TRANSCRIPT, OperationStatus.TRANSCRIPT);
        // Waiting for the spinner first makes sure the transcribing row is bound before the failed
        // rename is stored.
        mHost.await(() -> shows(mOlder, OperationStatus.TRANSCRIPT, R.id.trans_progressbar));
        store(mOlder, OperationType.RENAME_FILE, OperationStatus.ERROR);
        mHost.await(() -> shows(mOlder, OperationStatus.ERROR, R.id.retry_operation));
        assertFalse("transcription spinner next to retry",
                shows(mOlder, OperationStatus.ERROR, R.id.trans_progressbar));
    }

    /** Stores an operation on the entry, on a worker as the model refuses the main thread. */
    private static void store(Entry entry, OperationType type, OperationStatus status)
            throws Exception {
        // The operation is built from the entry, so it carries that entry's URI, which shows
        // matches rows against.
        Operation operation = Operation.fromEntry(type, entry);
        operation.setOperationStatus(status);
        background(() -> {
            AuReApp.getModel().getOperationModel().insert(operation);
            return null;
        });
    }

    /** Whether the row listing the entry with that operation status has the view VISIBLE. */
    private boolean shows(Entry entry, OperationStatus status, int id) {
        // Goes through every list item and stops at the first audio row that matches both the URI
        // and the status. It returns false while no such row exists yet, so await can poll it.
        for (int i = 0; i < mList.getCount(); i++) {
            TimelineEntry item = (TimelineEntry) mList.getItemAtPosition(i);
            if (item.getType() == TimelineEntry.AUDIO_TYPE && entry.getUri().equals(item.getUri())
                    && item.getOperationStatus() == status) {
                return row(i).findViewById(id).getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    private void tap(int position) {
        mList.performItemClick(row(position), position, mList.getItemIdAtPosition(position));
        // Idling the main looper runs the work the click posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // A ListView only has children for its visible rows, so the list position is turned into a
        // child index; for example, position 5 with first visible position 3 gives child 2.
        return mList.getChildAt(position - mList.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog() {
        // Returns null until the delete dialog has been added under its tag.
        return (DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(DeleteMultipleDialog.TAG);
    }

    /** The shown action bar button of a menu item. */
    private static View menuItem(View view, int itemId) {
        // Searches the view tree depth first and returns the first shown menu item view with that
        // item id, or null if there is none.
        if (view instanceof MenuView.ItemView && view.isShown()
                && ((MenuView.ItemView) view).getItemData().getItemId() == itemId) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = menuItem(((ViewGroup) view).getChildAt(i), itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
