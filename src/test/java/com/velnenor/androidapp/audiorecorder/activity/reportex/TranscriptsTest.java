/*
 * Robolectric tests of the Transcripts tab, TranscriptActivity and the actions on selected words,
 * with HostMedia shadows standing in for the media classes that handle the recording files. Each
 * test first builds its data through TranscriptionFixture, usually a recording and then a
 * transcript of WORDS. It then opens either MainActivity on the Transcripts tab or
 * TranscriptActivity directly. Selections are driven by setting the Spannable selection and
 * calling the text view's custom action-mode callback with a RoboMenu. Checks read the started
 * intents, service extras or database counts, and tearDown closes every activity started through
 * the fixture.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptionFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.main.MainFragment;
import com.velnenor.androidapp.audiorecorder.activity.reportex.model.TranscriptTimelineEntry;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Transcripts tab, a transcript's screen and the actions on selected words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class TranscriptsTest {

    // One speaker list entry and four words. From json they get these times: one 0 to 0.4 s, two
    // 0.5 to 0.9 s, three 1.0 to 1.4 s, four 1.5 to 1.9 s. On screen the text is "one\n\ntwo three
    // four ", where "two" starts at index 5 and "three" ends at index 13.
    private static final String WORDS = json(new int[] {0}, "one", "two", "three", "four");

    // As a field initializer this runs before each test's own code, so storage and the keystore
    // are ready for recording.
    private final Application mApp = app();

    @After
    public void tearDown() {
        closeActivities();
    }

    /** MainActivity opened on the Transcripts tab, once its list has loaded. */
    public static ListView transcriptsTab(int rows) throws Exception {
        // The terms prompt is switched off before MainActivity starts.
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        MainActivity activity = start(MainActivity.class,
                MainActivity.getIntent(app(), MainFragment.TRANSCIPTS_TAB));
        // The wait is for more children than the number of expected transcript rows, which leaves
        // room for the timeline header row.
        waitFor(() -> activity.findViewById(R.id.transcripts_list) != null
                && ((ListView) activity.findViewById(R.id.transcripts_list)).getChildCount() > rows);
        return activity.findViewById(R.id.transcripts_list);
    }

    /** Position of the row showing the given title. */
    public static int row(ListView list, String title) {
        // The scan covers every adapter position, not only the visible children. A header row's
        // title can match because it repeats its first row's values, so header rows are skipped;
        // the first non-header match wins.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Header rows of the timeline carry the values of their first row too.
            if (item instanceof TranscriptTimelineEntry
                    && ((TranscriptTimelineEntry) item).getType() != TimelineEntry.TIMELINE_HEADER_TYPE
                    && title.equals(((TranscriptTimelineEntry) item).getTitle())) {
                return i;
            }
        }
        // A missing row fails the test here, instead of returning an index that could not be used.
        throw new AssertionError("no row " + title);
    }

    private TextView open(Transcript transcript) throws Exception {
        TextView text = start(TranscriptActivity.class, new Intent(mApp, TranscriptActivity.class)
                .putExtra("transcriptId", transcript.getId())).findViewById(R.id.transcript_text);
        waitFor(() -> text.length() > 0);
        return text;
    }

    /** Selects [start, end) of the text and taps the selection menu item with that title. */
    private void select(TextView text, int start, int end, String action) {
        text.requestFocus();
        // The text view is focused and then the selection is set on its Spannable text, which is
        // what the callback reads.
        Selection.setSelection((Spannable) text.getText(), start, end);
        ActionMode.Callback callback = text.getCustomSelectionActionModeCallback();
        Menu menu = new RoboMenu(mApp);
        // A null ActionMode is enough for the callback to fill the menu.
        callback.onCreateActionMode(null, menu);
        for (int i = 0; i < menu.size(); i++) {
            // Every item whose title matches is clicked, not only the first one.
            if (action.equals(menu.getItem(i).getTitle().toString())) {
                callback.onActionItemClicked(null, menu.getItem(i));
            }
        }
    }

    private Intent shared() {
        // The shared intent sits in EXTRA_INTENT of the next started activity. Reading it removes
        // that activity from the queue, and if nothing was started this call fails.
        return shadowOf(mApp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void transcriptsTab_listsTheTranscriptAndOpensItsWords() throws Exception {
        transcribed(recording("Memo.wav", 2000), WORDS);
        ListView list = transcriptsTab(1);

        int position = row(list, "Memo");
        // The child index is the adapter position minus the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals("Memo", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("one\n\ntwo three four",
                ((TextView) row.findViewById(R.id.label)).getText().toString());
        // The click only records the intent. The next step starts TranscriptActivity from that
        // recorded intent.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));

        TextView words = start(TranscriptActivity.class, shadowOf(mApp).getNextStartedActivity())
                .findViewById(R.id.transcript_text);
        waitFor(() -> words.length() > 0);
        assertEquals("one\n\ntwo three four ", words.getText().toString());
    }

    @Test
    public void selection_playsTheMatchingPartOfTheRecording() throws Exception {
        Entry entry = recording("Memo.wav", 2000);
        TextView text = open(transcribed(entry, WORDS));
        // Services started while the screen loaded are cleared, so the next started service is the
        // one from Play.
        shadowOf(mApp).clearStartedServices();

        // [5, 14) covers "two three". Play therefore runs from the start of two at 500 ms to the
        // end of three at 1400 ms.
        select(text, 5, 14, "Play");

        // The player command the service gets: the entry, then start and end in milliseconds.
        Bundle extras = shadowOf(mApp).getNextStartedService().getExtras();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) extras.get(extras.keySet().iterator().next())).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(entry.getUri(),
                parcel.<Entry>readParcelable(Entry.class.getClassLoader()).getUri());
        assertEquals(500, parcel.readInt());
        assertEquals(1400, parcel.readInt());
    }

    @Test
    public void selection_sharesTheTextOnceTheRecordingIsGone() throws Exception {
        Entry entry = recording("Memo.wav", 2000);
        Transcript transcript = transcribed(entry, WORDS);
        background(() -> {
            // The row is deleted on the worker thread before the screen opens, so the transcript
            // is shown without its recording.
            AuReApp.getModel().getEntryModel().delete(entry.getUri());
            return null;
        });

        // "one\n\ntwo three four ": from inside "two" to inside "three" takes both words.
        select(open(transcript), 6, 11, "Share");

        // With the recording gone, Share sends only the text of the two words that the selection
        // touches.
        assertEquals("two three ", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Share works after the open transcript's recording is deleted, and on the last space. */
    @Test
    public void selection_sharesOnceTheOpenTranscriptsRecordingIsDeleted() throws Exception {
        Entry entry = recording("Memo.wav", 2000);
        // Here the screen is open before the delete, so the recording disappears while its
        // transcript is on screen.
        TextView text = open(transcribed(entry, WORDS));
        background(() -> {
            AuReApp.getModel().getEntryModel().delete(entry.getUri());
            return null;
        });

        // "one\n\ntwo three four ": the space after the last word holds no word to share.
        select(text, 18, 19, "Share");
        // That selection started no activity.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        select(text, 6, 11, "Share");
        // Sharing the words "two" and "three" still works on the same open screen.
        assertEquals("two three ", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void selection_sharesTheWordsOfATemporaryCrop() throws Exception {
        TextView text = open(transcribed(recording("Memo.wav", 2000), WORDS));

        // With the recording present, Share crops a clip first. The intent is started later, so
        // the test waits with peek, which leaves the intent for shared to take.
        select(text, 5, 14, "Share");
        waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);

        assertEquals("two three ", shared().getStringExtra(Intent.EXTRA_TEXT));
        // The clip from 0.5 s to 1.4 s was cropped for the share and is deleted after it.
        waitFor(() -> background(() -> AuReApp.getModel().getEntryModel()
                .getEntry("PUBLIC://Memo (1).wav")) == null);
    }

    @Test
    public void multipleSelection_deletesTheCheckedTranscripts() throws Exception {
        transcribed(recording("First.wav", 2000), WORDS);
        transcribed(recording("Second.wav", 2000), WORDS);
        // With two transcripts, the wait needs more than two children.
        ListView list = transcriptsTab(2);

        int first = row(list, "First");
        int second = row(list, "Second");
        // The long click starts multiple choice with First checked, and the item click then checks
        // Second as well.
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getChildAt(first), first, list.getItemIdAtPosition(first));
        list.performItemClick(list.getChildAt(second), second, list.getItemIdAtPosition(second));
        // The action mode and its callback are read by name from private fields of the ListView.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener callback =
                ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        // The dialog that is latest before the delete is remembered, so confirm waits for the new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        // Tapping delete opens a confirmation, and confirm then taps its OK button.
        callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.delete));
        confirm(before);

        assertEquals(0, (int) background(() -> {
            // The count is read on the worker thread, and the cursor is closed by
            // try-with-resources.
            try (Cursor c = AuReApp.getModel().getTranscriptionModel().getTranscripts()) {
                return c.getCount();
            }
        }));
    }
}
