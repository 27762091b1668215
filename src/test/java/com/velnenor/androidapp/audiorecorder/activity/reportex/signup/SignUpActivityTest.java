/*
 * Robolectric tests of sign-in against a local backend that holds one extra account, given at
 * start, besides the fixture's default one. login builds SignUpActivity, switches it to email
 * login through the clickable span in its sign-in text, then fills in and sends the form; error
 * reads a TextInputLayout message, giving an empty string when there is none. The drawer test goes
 * from MainActivity through its drawer to SignUpWizardActivity and then to SignUpActivity. It
 * hands SignUpActivity's result back to the wizard by hand and then checks the balance in a new
 * drawer.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.frames;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static com.velnenor.androidapp.audiorecorder.reportex.BackendFixture.clickText;
import static com.velnenor.androidapp.audiorecorder.reportex.BackendFixture.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.reportex.BackendFixture;
import com.velnenor.stubs.backend.ReportexServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Signing in to the transcription service against the local backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SignUpActivityTest {

    /**
     * Each test gets its own server, and tearDown stops it.
     */
    private ReportexServer mServer;

    @Before
    public void setUp() throws Exception {
        // The extra account is the one that loginRefusalsShowTheirOwnMessages uses as its
        // unverified login.
        mServer = BackendFixture.start("new@example.com:pw:0:unverified");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Opens the email login from the sign-up screen's link, types and sends the form. */
    private static Activity login(Intent intent, String email, String password) throws Exception {
        Activity activity = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        TextView link = activity.findViewById(R.id.reportex_signin_text);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // The switch is run on the main looper before the email and password boxes are filled in.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.email_box)).setText(email);
        ((TextView) activity.findViewById(R.id.password_box)).setText(password);
        // The reply arrives later, so callers wait on an error message or on the activity
        // finishing.
        activity.findViewById(R.id.signup_button).performClick();
        return activity;
    }

    private static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        // An empty string in place of null lets callers wait on length() > 0.
        return error != null ? error.toString() : "";
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        Activity activity = login(null, BackendFixture.EMAIL, "wrong");
        waitFor(() -> error(activity, R.id.password_box_input_layout).length() > 0);

        assertEquals(activity.getString(R.string.AURE_WRONG_PASSWORD),
                error(activity, R.id.password_box_input_layout));
        assertFalse(activity.isFinishing());
        // A refused login leaves the transcription service switched off.
        assertFalse(AuReApp.getModel().getSettingsModel().getReportexEnabled());
    }

    /** Starts the main screen as the launcher does, with the terms already accepted. */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main looper is idled so that work posted during start-up has run before the screen
        // is used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the drawer with the toolbar's navigation button. */
    private static MainActivity openDrawer(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is clicked; the navigation button is one of
            // them.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // frames is called on the activity before the drawer's items are looked up.
        frames(main);
        return main;
    }

    @Test
    public void drawerOpensTheWizardAndTheRightPasswordSignsIn() throws Exception {
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        // A first MainActivity is started and finished, and a second one is the one that gets
        // used.
        main().finish();
        MainActivity main = openDrawer(main());
        clickText(main.getWindow().getDecorView(), main.getString(R.string.AURE_DRAWER_DESC_SIGN_IN));
        frames(main);
        // The sign-in drawer item started the wizard, and its intent is read from the
        // application's shadow.
        Intent wizardIntent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(SignUpWizardActivity.class.getName(),
                wizardIntent.getComponent().getClassName());

        Activity wizard = Robolectric.buildActivity(SignUpWizardActivity.class, wizardIntent)
                .setup().get();
        // The wizard starts its next screen for a result as soon as it is set up, and that intent
        // is used to build the SignUpActivity.
        ShadowActivity.IntentForResult next = shadowOf(wizard).getNextStartedActivityForResult();
        Activity signUp = login(next.intent, BackendFixture.EMAIL, BackendFixture.PASSWORD);
        waitFor(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // The OK result is passed to the wizard by hand with receiveResult.
        shadowOf(wizard).receiveResult(next.intent, Activity.RESULT_OK, null);

        assertTrue(AuReApp.getModel().getSettingsModel().getReportexEnabled());
        // A fresh MainActivity's drawer shows the balance as the time label followed by 1 hour 15
        // minutes, which is 75 minutes.
        assertNotNull(findText(openDrawer(main()).getWindow().getDecorView(),
                main.getString(R.string.AURE_DRAWER_DESC_TIME) + " 1 hour 15 minutes"));
    }

    @Test
    public void googleButtonSignsIn() throws Exception {
        Activity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        activity.findViewById(R.id.button_google).performClick();
        // The Google button starts SignInHubActivity for a result. The hub is built from that same
        // intent, and its result code and intent are passed back.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(hub).getResultCode(),
                shadowOf(hub).getResultIntent());

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The sign-in created the hub's default account on the server, and the app stored a
        // balance of 10 for it.
        assertTrue(mServer.hasAccount(SignInHubActivity.DEFAULT_EMAIL));
        assertEquals(10f,
                AuReApp.getModel().getSettingsModel().getReportexBalance(activity), 0f);
    }

    @Test
    public void loginRefusalsShowTheirOwnMessages() throws Exception {
        Activity activity = login(null, "nobody@example.com", "pw");
        // Each refusal shows its own message in the email field: one for an unknown user and one
        // for the unverified account.
        waitFor(() -> error(activity, R.id.email_box_input_layout).length() > 0);
        assertEquals(activity.getString(R.string.AURE_USER_DOES_NOT_EXIST),
                error(activity, R.id.email_box_input_layout));

        Activity unverified = login(null, "new@example.com", "pw");
        waitFor(() -> error(unverified, R.id.email_box_input_layout).length() > 0);
        assertEquals(activity.getString(R.string.AURE_WRONG_EMAIL),
                error(unverified, R.id.email_box_input_layout));

        Activity gmail = login(null, "someone@gmail.com", "pw");
        // The message for an address on the mail domain shown here is read straight away, without
        // waiting.
        assertEquals(activity.getString(R.string.AURE_LOGIN_ERROR_GMAIL),
                error(gmail, R.id.email_box_input_layout));
        // Only two requests reached /user/login, so the address on that domain never got there.
        assertEquals(2, mServer.getRequestCount("/user/login"));

        // Five wrong passwords are sent, each waited out until its error shows.
        for (int i = 0; i < 5; i++) {
            Activity wrong = login(null, BackendFixture.EMAIL, "wrong");
            waitFor(() -> error(wrong, R.id.password_box_input_layout).length() > 0);
        }
        // After those, even the right password is refused with a general message, and the activity
        // stays open.
        Activity locked = login(null, BackendFixture.EMAIL, BackendFixture.PASSWORD);
        waitFor(() -> error(locked, R.id.email_box_input_layout).length() > 0);
        assertEquals(activity.getString(R.string.AURE_UNABLE_TO_LOGIN),
                error(locked, R.id.email_box_input_layout));
        assertFalse(locked.isFinishing());
    }
}
