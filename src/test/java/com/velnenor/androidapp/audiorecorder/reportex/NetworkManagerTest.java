/*
 * Checks how the app's network manager keeps the backend balance and renews the session. Each test
 * starts a fresh local backend and stops it afterwards. updateBalance is always run through
 * background, off the test thread, and blocks until it returns. The password-login test shows that
 * a failed update keeps the old balance and turns the feature off. The Google-login test shows
 * that the session is renewed after its cookies are gone.
 */
package com.velnenor.androidapp.audiorecorder.reportex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.stubs.backend.ReportexServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The balance the app keeps from the backend, and the session behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private ReportexServer mServer;
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Read once when the test is constructed; all tests read and write balance and enabled state
     * through it.
     */
    private final SettingsModel mSettings = AuReApp.getModel().getSettingsModel();

    @Before
    public void setUp() throws Exception {
        // Starts the backend with only the default account.
        mServer = BackendFixture.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Runs the work on a new single-thread executor and waits for it; an exception thrown by the
     * work comes out of get wrapped in ExecutionException.
     */
    private static <T> T background(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void balanceIsTheServersNumberAndAnyOtherAnswerKeepsIt() throws Exception {
        BackendFixture.signIn();
        // Seeded with 3 so that reading 75 afterwards proves the value came from the server.
        mSettings.setReportexBalance(mApp, 3);
        assertTrue(background(AuReApp.getNetworkManager()::updateBalance));
        // 75 is the minutes given to the default account in BackendFixture.
        assertEquals(75f, mSettings.getReportexBalance(mApp), 0f);

        AuReApp.getNetworkManager().deleteCookies();
        // With the cookies gone and only a password login, the update fails and the seeded balance
        // is not touched.
        assertFalse(background(AuReApp.getNetworkManager()::updateBalance));
        assertEquals(75f, mSettings.getReportexBalance(mApp), 0f);
        assertFalse("no Google account renews the session", mSettings.getReportexEnabled());
    }

    @Test
    public void anExpiredSessionIsRenewedWithTheGoogleAccount() throws Exception {
        // The sign-in hub's result intent supplies the Google sign-in result handed to login.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class).setup().get();
        BackendFixture.signIn(callback -> AuReApp.getNetworkManager().login(
                Auth.GoogleSignInApi.getSignInResultFromIntent(shadowOf(hub).getResultIntent()),
                callback));
        mSettings.setReportexBalance(mApp, 3);

        AuReApp.getNetworkManager().deleteCookies();
        assertTrue(background(AuReApp.getNetworkManager()::updateBalance));
        // 10 differs from the seeded 3, so the update went through the renewed session.
        assertEquals(10f, mSettings.getReportexBalance(mApp), 0f);
        assertTrue(mSettings.getReportexEnabled());
        // One request from the first login and one from the renewal.
        assertEquals(2, mServer.getRequestCount("/user/googlesignin"));
    }
}
