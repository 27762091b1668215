package com.velnenor.androidapp.audiorecorder.activity.dialog.delete;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.addRecording;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.chooseOption;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.folder;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.rows;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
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
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class DeleteDialogsTest {

    @Test
    public void deletesOneAndThenSeveral() throws Exception {
        MainActivity activity = startMain();
        Entry one = addRecording(ProviderType.PUBLIC, "One.wav", new short[4410]);
        Entry two = addRecording(ProviderType.PUBLIC, "Two.wav", new short[4410]);
        Entry three = addRecording(ProviderType.PRIVATE, "Three.wav", new short[4410]);

        AlertDialog single = (AlertDialog) chooseOption(activity, one, RecordingOption.DELETE);
        single.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FileOpsTesting.waitForToast("\"One\" deleted");
        assertEquals(1, rows(ProviderType.PUBLIC).size());
        assertFalse(new File(folder(ProviderType.PUBLIC), "One.wav").exists());

        DeleteMultipleDialog.show(activity.getSupportFragmentManager(),
                new ArrayList<>(Arrays.asList(two, three)));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(ProviderType.PUBLIC).isEmpty() && rows(ProviderType.PRIVATE).isEmpty());
        assertFalse(new File(folder(ProviderType.PUBLIC), "Two.wav").exists());
        assertFalse(new File(folder(ProviderType.PRIVATE), "Three.wav").exists());
    }
}
