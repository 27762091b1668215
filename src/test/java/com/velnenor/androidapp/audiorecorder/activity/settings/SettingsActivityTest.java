/*
 * Checks that tapping a linked account row opens the unlink dialog, both on SettingsActivity and
 * on the wizard's cloud page placed over MainActivity's content. Before each test a logged-in
 * Dropbox account is inserted on a worker thread, and after each test the started activities are
 * closed. Both tests go through assertTapAsksToUnlink, which waits for the row, taps it, runs the
 * main looper and then looks up the dialog by its tag.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptionFixture.background;
import static com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptionFixture.closeActivities;
import static com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptionFixture.start;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.account.UnlinkAccountDialog;
import com.velnenor.androidapp.audiorecorder.activity.wizard.WizardCloudFragment;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account rows of a user who has linked a cloud storage, on the settings screen and on the
 * wizard's cloud page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void linkDropbox() throws Exception {
        // Inserted off the main thread, like the store helper in the recordings test, and before
        // any screen starts, so the screen lists the account when it loads.
        background(() -> {
            Account dropbox = Account.createAccount(ProviderType.DROPBOX);
            dropbox.setState(Account.AccountState.LOGGED);
            dropbox.setUserName("user@example.com");
            AuReApp.getModel().getAccountModel().insert(dropbox);
            return null;
        });
    }

    @After
    public void tearDown() {
        // Closes the activities each test started, so none of them carries over into the next
        // test.
        closeActivities();
    }

    @Test
    public void settings_tapOnALinkedAccountAsksToUnlinkIt() throws Exception {
        SettingsActivity activity = start(SettingsActivity.class, null);
        assertTapAsksToUnlink(activity, activity.findViewById(R.id.settings_account_grid));
    }

    @Test
    public void wizardCloudPage_tapOnALinkedAccountAsksToUnlinkIt() throws Exception {
        // Shown over the main screen's content, where WizardFragment.startFragment puts the wizard.
        MainActivity activity = startMain();
        // commitNow runs the transaction at once, so accounts_list can already be found on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new WizardCloudFragment()).commitNow();
        assertTapAsksToUnlink(activity, activity.findViewById(R.id.accounts_list));
    }

    /** Taps the account row once the started screen has listed it. */
    private static void assertTapAsksToUnlink(FragmentActivity activity, AbsListView accounts)
            throws Exception {
        // The account list is filled asynchronously, so the tap waits until the adapter has
        // produced a row.
        waitFor(() -> accounts.getChildCount() > 0);

        // Taps child 0 at position 0, which is the single account inserted in setUp.
        accounts.performItemClick(accounts.getChildAt(0), 0, accounts.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment unlink = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UnlinkAccountDialog.TAG);
        // The dialog must have been found and actually be showing, not just added as a fragment.
        assertTrue(unlink.getDialog().isShowing());
    }
}
