package com.velnenor.androidapp.audiorecorder.activity.recordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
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
import com.velnenor.androidapp.audiorecorder.activity.main.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A long press on a recording starts the multiple selection: taps then pick rows instead of
 * playing them, and the action bar acts on all picked recordings. While recording, rows neither
 * play nor get picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class MultipleSelectionTest {

    private final PlaybackHost mHost = new PlaybackHost();
    private Application mApp;
    private MainActivity mActivity;
    private ListView mList;
    /** The recording rows, newest first. */
    private List<Integer> mRows;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        mHost.start(mApp);
        mHost.feedMicrophone(44100);
        mHost.record();
        mHost.nextSecond();
        mHost.feedMicrophone(44100);
        mHost.record();
        mActivity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getIntent(mApp, MainFragment.RECORDINGS_TAB)).setup().get();
        mList = (ListView) mActivity.findViewById(R.id.recordings_list);
        mHost.await(() -> PlaybackHost.audioRows(mList).size() == 2);
        mRows = PlaybackHost.audioRows(mList);
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

    @Test
    public void longPressThenTap_picksTwoRecordings_andDeleteRemovesBoth() throws Exception {
        assertTrue(longPress(mRows.get(0)));
        tap(mRows.get(1));
        mHost.await(() -> row(mRows.get(0)).findViewById(R.id.checkbox_image).isShown()
                && row(mRows.get(1)).findViewById(R.id.checkbox_image).isShown());
        assertEquals(2, AuReApp.getModel().getSelectionModel().getEntries().size());
        assertEquals(2, mList.getCheckedItemCount());
        assertEquals("2", ((TextView) find(mActivity.getWindow().getDecorView(),
                android.support.v7.appcompat.R.id.action_bar_title)).getText().toString());
        // The taps picked rows: nothing was played.
        assertNull(mHost.playerService());
        assertFalse(row(mRows.get(0)).findViewById(R.id.overflow).isShown());

        assertTrue(menuItem(mActivity.getWindow().getDecorView(), R.id.delete).performClick());
        mHost.await(() -> dialog() != null);
        ((AlertDialog) dialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        mHost.await(() -> mList.getCount() == 0
                && mActivity.findViewById(android.R.id.empty).isShown());
        assertFalse(AuReApp.getModel().getSelectionModel().isMultipleSelection());
        assertEquals(0, AuReApp.getModel().getInternalPublicModel().listFiles().getCount());
    }

    @Test
    public void whileRecording_rowsNeitherPlayNorGetPicked() throws Exception {
        mHost.feedMicrophone(44100);
        mHost.startRecording();
        assertFalse(mList.getAdapter().isEnabled(mRows.get(0)));
        assertFalse(longPress(mRows.get(0)));
        tap(mRows.get(0));
        mHost.pass(1000);
        assertNull(mHost.playerService());
        assertFalse(AuReApp.getModel().getSelectionModel().isMultipleSelection());
        mHost.stopRecording();
    }

    private boolean longPress(int position) {
        boolean handled = mList.getOnItemLongClickListener().onItemLongClick(mList, row(position),
                position, mList.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return handled;
    }

    private void tap(int position) {
        mList.performItemClick(row(position), position, mList.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        return mList.getChildAt(position - mList.getFirstVisiblePosition());
    }

    private DialogFragment dialog() {
        return (DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(DeleteMultipleDialog.TAG);
    }

    private static View find(View view, int id) {
        View found = view.findViewById(id);
        assertTrue("no view " + id, found != null);
        return found;
    }

    /** The shown action bar button of a menu item. */
    private static View menuItem(View view, int itemId) {
        if (view instanceof MenuView.ItemView && view.isShown()
                && ((MenuView.ItemView) view).getItemData().getItemId() == itemId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
