/*
 * Drives the transcription settings activity under Robolectric against a backend that is started
 * and signed into before each test and stopped after it. Each test gets a freshly set-up activity
 * and searches its decor view for text. openMyAccount swaps the My account fragment into the
 * activity's fragment container and waits for its data transfer row. confirm presses the positive
 * button of the latest alert dialog. The tests cover the shown balance and plan, changing the data
 * transfer mode through its dialog, signing out, terminating the account, and destroying a created
 * but never shown activity that has its dialog attached.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static com.velnenor.androidapp.audiorecorder.reportex.BackendFixture.clickText;
import static com.velnenor.androidapp.audiorecorder.reportex.BackendFixture.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.datatransfer.DataTransferDialog;
import com.velnenor.androidapp.audiorecorder.activity.settings.reportex.MyAccountFragment;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.network.DataTransferMode;
import com.velnenor.androidapp.audiorecorder.reportex.BackendFixture;
import com.velnenor.stubs.backend.ReportexServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The transcription account settings of a signed-in user, against the local backend.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscriptionSettingsActivityTest {

    private ReportexServer mServer;
    private TranscriptionSettingsActivity mActivity;
    private View mRoot;

    @Before
    public void setUp() throws Exception {
        // The server is started and signed into before the activity is built, so the activity is
        // created for a signed-in user.
        mServer = BackendFixture.start();
        BackendFixture.signIn();
        mActivity = Robolectric.buildActivity(TranscriptionSettingsActivity.class).setup().get();
        mRoot = mActivity.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each setUp starts its own server.
        mServer.stop();
    }

    /**
     * The app-wide settings model, so assertions see what the activity stored there and not a copy
     * held by the activity.
     */
    private SettingsModel settings() {
        return AuReApp.getModel().getSettingsModel();
    }

    /** Opens My account in the settings screen, as the transcription settings list does. */
    private GridView openMyAccount() throws Exception {
        // commitNow runs the transaction at once, so the fragment is attached before the wait. The
        // wait then covers the fragment filling its rows.
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, new MyAccountFragment()).commitNow();
        waitFor(() -> findText(mRoot, mActivity.getString(R.string.AURE_SETTINGS_DATA_TRANSFER)) != null);
        return mActivity.findViewById(R.id.settings_reportex_grid);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsTheServersMinutesAndPlan() throws Exception {
        waitFor(() -> findText(mRoot, "1 hour 15 minutes left") != null
                && findText(mRoot, "Free") != null);

        // Stores a local balance of 3, which differs from the server's. Seeing the server's
        // minutes afterwards proves that the fetched value replaces the stored one.
        settings().setReportexBalance(mActivity, 3);
        // The server answers under its lock. Held until the list is shown, the fetched balance
        // comes after the list's first read, as a network answer does, and not between that read
        // and the list's watch on the settings, where a change goes unseen.
        synchronized (mServer) {
            openMyAccount();
        }
        waitFor(() -> findText(mRoot, "1 hour 15 minutes left") != null);
    }

    @Test
    public void dataTransferModeChangesItsSetting() throws Exception {
        GridView grid = openMyAccount();
        // Clicks the grid item at position 2, whose click opens the data transfer dialog waited
        // for below.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        waitFor(() -> mActivity.getSupportFragmentManager()
                .findFragmentByTag(DataTransferDialog.TAG) != null);
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(DataTransferDialog.TAG);
        ListView list = dialog.getDialog().findViewById(R.id.list);
        // Picks position 1 in the dialog's list, which the assertions expect to be the Wi-Fi and
        // mobile data mode.
        list.performItemClick(list.getChildAt(1), 1, 1);

        waitFor(() -> findText(mRoot,
                mActivity.getString(R.string.AURE_SETTINGS_DATA_TRANSFER_WIFI_AND_MOBILE_DATA)) != null);
        assertEquals(DataTransferMode.WIFI_AND_MOBILE_DATA, settings().getDataTransferMode());
        // Choosing a mode also removes the dialog fragment.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        clickText(mRoot, mActivity.getString(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_SIGN_OUT));
        // The sign-out only goes ahead after the confirmation dialog's positive button, and only
        // then does the activity finish.
        confirm();
        waitFor(mActivity::isFinishing);

        assertFalse(settings().getReportexEnabled());
        // Sign-out leaves the stored balance at zero.
        assertEquals(0f, settings().getReportexBalance(mActivity), 0f);
        final Boolean[] refreshed = new Boolean[1];
        // The refresh runs on its own thread, and its result is read back through a one-element
        // array because a lambda can only capture effectively final locals. Null means the refresh
        // has not returned yet.
        new Thread(() -> refreshed[0] = AuReApp.getNetworkManager().updateBalance()).start();
        waitFor(() -> refreshed[0] != null);
        // A false result means the server no longer accepts the session for a balance refresh.
        assertFalse("the session cookie is gone", refreshed[0]);
    }

    @Test
    public void terminateDeletesTheAccount() throws Exception {
        clickText(mRoot,
                mActivity.getString(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_TERMINATE_ACCOUNT));
        confirm();
        waitFor(mActivity::isFinishing);

        // Checked on the server side: the account registered for BackendFixture.EMAIL no longer
        // exists.
        assertFalse(mServer.hasAccount(BackendFixture.EMAIL));
        assertFalse(settings().getReportexEnabled());
    }

    /** A screen closed before it was shown takes its unshown data transfer dialog down quietly. */
    @Test
    public void dataTransferDialogOfAnUnshownScreenIsDestroyedQuietly() {
        // Only create() runs, with no start or resume, so the activity is never shown.
        ActivityController<TranscriptionSettingsActivity> controller =
                Robolectric.buildActivity(TranscriptionSettingsActivity.class).create();
        DataTransferDialog.show(controller.get().getSupportFragmentManager());
        // There is no assertion; the test passes as long as destroying the activity throws
        // nothing.
        controller.destroy();
    }
}
