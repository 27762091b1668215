/*
 * Drives the options of a transcript row through the transcripts tab, with setup from
 * TranscriptionFixture. Before each test, setUp stores a transcript of a recording named
 * "Memo.wav" containing the words "hello" and "world". choose() taps the row's more button and
 * picks an option by its ordinal, then returns the options dialog. Each test checks the effect:
 * the share intent's text, the stored title after a rename, or the stored transcript being gone
 * after a confirmed delete. Activities are closed after each test.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.transcriptoption;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptionFixture.*;
import static com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptsTest.row;
import static com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptsTest.transcriptsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The more button of a transcript row opens its options: share, rename, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscriptOptionsDialogTest {

    /**
     * Taken from the fixture, so the started-activity checks on the application see the intents
     * launched from the options.
     */
    private final Application mApp = app();
    private Transcript mTranscript;

    @Before
    public void setUp() throws Exception {
        // The empty int array and the two words are passed to json to build the transcript content
        // that later shows up in the shared text.
        mTranscript = transcribed(recording("Memo.wav", 2000),
                json(new int[0], "hello", "world"));
    }

    /** Taps the more button of the row, then the option; gives the options dialog. */
    private Dialog choose(TranscriptOption option) throws Exception {
        ListView list = transcriptsTab(1);
        // row gives an adapter position, which is shifted by the first visible position because
        // getChildAt counts only visible children.
        int position = row(list, "Memo");
        list.getChildAt(position - list.getFirstVisiblePosition())
                .findViewById(R.id.more_button).performClick();
        // The options dialog is recognised by having a list, so the test waits for a dialog that
        // has one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.list);
        // The option's ordinal is used as both the position and the child index, which assumes the
        // options are listed in enum order.
        options.performItemClick(options.getChildAt(option.ordinal()), option.ordinal(),
                option.ordinal());
        return dialog;
    }

    @After
    public void tearDown() {
        closeActivities();
    }

    /**
     * Reads the transcript back from the model by id through the fixture's background helper, so
     * checks see what was stored rather than the object created in setUp.
     */
    private Transcript stored() throws Exception {
        return background(() -> AuReApp.getModel().getTranscriptionModel()
                .getTranscript(mTranscript.getId()));
    }

    @Test
    public void share_offersTheTitleAndWords() throws Exception {
        choose(TranscriptOption.SHARE);

        // Sharing goes through a chooser, and the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a blank line, then the words joined by spaces.
        assertEquals("Memo\n\nhello world", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rename_storesTheNewTitle() throws Exception {
        choose(TranscriptOption.RENAME);

        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Interview");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The new title is saved later, so the test polls the stored copy until it reads
        // "Interview".
        waitFor(() -> "Interview".equals(stored().getTitle()));
    }

    @Test
    public void delete_removesTheTranscriptOnceConfirmed() throws Exception {
        Dialog options = choose(TranscriptOption.DELETE);

        // Deletion happens only after confirming, which the fixture's confirm does against the
        // options dialog.
        confirm(options);

        // A null result means the transcript is no longer stored.
        assertNull(stored());
    }
}
