/*
 * Shared setup for the transcription account tests. start installs the keystore and app signature,
 * clears test purchases and starts the local backend on the port from the settings with one
 * default account plus any extras. findText and clickText search the view tree for visible text
 * and click it. signIn runs any login of the app, waits for its callback and turns the feature on
 * only after success.
 */
package com.velnenor.androidapp.audiorecorder.reportex;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostSignature;
import com.velnenor.stubs.backend.ReportexServer;
import com.velnenor.stubs.keystore.LocalAndroidKeyStore;

import java.util.function.Consumer;

/**
 * What the transcription account tests share: the host's keystore and app signature, and the
 * local backend on the port of the app's remote config, with the account user@example.com /
 * secret and 75 minutes.
 */
public final class BackendFixture {

    /**
     * Credentials of the account start always registers first; signIn logs in with them.
     */
    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret";

    private BackendFixture() {
    }

    /** Registers the keystore, signs the app, starts the backend with the given extra accounts. */
    public static ReportexServer start(String... accounts) throws Exception {
        LocalAndroidKeyStore.install();
        HostSignature.install();
        BillingClient.clearPurchasesForTest();
        // The default account goes at index 0 and the extras follow in order; one extra gives an
        // array of two.
        String[] all = new String[accounts.length + 1];
        // Each entry is email, password and minutes joined by colons.
        all[0] = EMAIL + ":" + PASSWORD + ":75";
        System.arraycopy(accounts, 0, all, 1, accounts.length);
        // The port is stored as text; a non-numeric value throws NumberFormatException here before
        // any server starts.
        int port = Integer.parseInt(AuReApp.getModel().getSettingsModel().getBackendPort());
        return ReportexServer.start(port, all);
    }

    /** The shown view whose text is the given one, or null. */
    public static TextView findText(View view, String text) {
        // A depth-first search that returns the first match; isShown also requires every ancestor
        // to be visible, so hidden copies of the text are passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text, or the row it is in. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        // Climbs to the nearest clickable ancestor; at the root, whose parent is not a View, it
        // stops and clicks that view anyway.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the work the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in with the app's own password login, as LoginFragment does, and enables the feature. */
    public static void signIn() throws Exception {
        signIn(callback -> AuReApp.getNetworkManager().login(EMAIL, PASSWORD, callback));
    }

    /** Runs a login of the app, waits for its success and enables the feature. */
    public static void signIn(Consumer<NetworkManager.NetworkCallback> login) throws Exception {
        // done[0] records that either callback came, done[1] that it was success; an array lets
        // the anonymous callback write them.
        final boolean[] done = new boolean[2];
        login.accept(new NetworkManager.NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                done[1] = true;
                done[0] = true;
            }

            @Override
            public void onFailure(String response) {
                done[0] = true;
            }
        });
        // Polls until either callback has run, then tells success from failure by done[1].
        waitFor(() -> done[0]);
        if (!done[1]) {
            throw new AssertionError("sign in failed");
        }
        // Only reached after a successful login.
        AuReApp.getModel().getSettingsModel().setReportexEnabled(true);
    }
}
