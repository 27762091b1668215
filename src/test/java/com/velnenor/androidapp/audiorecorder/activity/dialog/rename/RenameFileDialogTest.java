/*
 * Tests the rename dialog. The first test renames a public recording and checks that the row, the
 * file name and the samples follow, with the extension kept. The second test checks when OK is
 * enabled, then uses rename() to drive two failing renames and read back the error dialog each one
 * raises. Finally it checks the original file is still in place.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.rename;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.addRecording;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.chooseOption;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.folder;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.row;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption.RecordingOption;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class RenameFileDialogTest {

    // The cast holds because the RENAME option opens an AlertDialog, whose positive button the
    // tests use.
    private AlertDialog open(MainActivity activity, Entry entry) {
        return (AlertDialog) chooseOption(activity, entry, RecordingOption.RENAME);
    }

    @Test
    public void renamesFileAndRow() throws Exception {
        MainActivity activity = startMain();
        short[] samples = FileOpsTesting.tone(4410);
        Entry entry = addRecording(ProviderType.PUBLIC, "Memo.wav", samples);
        AlertDialog dialog = open(activity, entry);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Interview");
        // Only the base name is typed; the dialog keeps the .wav extension, as the row checked
        // below shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The toast quotes the name without its extension.
        FileOpsTesting.waitForToast("Renamed to \"Interview\"");
        assertEquals("Interview.wav", row(ProviderType.PUBLIC, "Interview.wav").getName());
        assertNull(row(ProviderType.PUBLIC, "Memo.wav"));
        // The old file is gone rather than copied, so the rename moved the file.
        assertFalse(new File(folder(ProviderType.PUBLIC), "Memo.wav").exists());
        assertArrayEquals(samples, HostMedia.readSamples(
                new File(folder(ProviderType.PUBLIC), "Interview.wav")));
    }

    /** Renames through the dialog; returns the error the app then shows. */
    private String rename(MainActivity activity, Entry entry, String name) throws Exception {
        AlertDialog dialog = open(activity, entry);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error is a new dialog, so the test waits until the latest dialog differs from the
        // rename dialog and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        // Dismissed so the next rename starts clean; its message view is still read after the
        // dismissal.
        error.dismiss();
        return ((TextView) error.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void okNeedsANewNameAndBadNamesAreReported() throws Exception {
        MainActivity activity = startMain();
        // Stored under PRIVATE so the name conflict below is checked within that storage.
        Entry entry = addRecording(ProviderType.PRIVATE, "Memo.wav", new short[4410]);
        AlertDialog dialog = open(activity, entry);
        EditText text = dialog.findViewById(R.id.edit_text);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The field opens with the current name minus its extension, and OK starts disabled
        // because nothing has changed.
        assertEquals("Memo", text.getText().toString());
        assertFalse(ok.isEnabled());
        text.setText("MEMO");
        // "MEMO" differs only in case and still counts as the current name, so OK stays disabled.
        assertFalse(ok.isEnabled());
        text.setText("");
        // An empty name also keeps OK disabled.
        assertFalse(ok.isEnabled());
        text.setText("Talk");
        assertTrue(ok.isEnabled());
        // Closed so rename() opens a fresh dialog of its own.
        dialog.dismiss();
        // A colon passes the OK check but is rejected once confirmed, and the message quotes the
        // typed name.
        assertEquals("The name \"a:b\" contains characters that are not allowed.",
                rename(activity, entry, "a:b"));
        addRecording(ProviderType.PRIVATE, "Other.wav", new short[4410]);
        // "other" clashes with "Other.wav" regardless of case, and the message quotes the name as
        // typed.
        assertEquals("A recording named \"other\" already exists.",
                rename(activity, entry, "other"));
        // After both failed renames the original file is still in place.
        assertTrue(new File(folder(ProviderType.PRIVATE), "Memo.wav").exists());
    }
}
