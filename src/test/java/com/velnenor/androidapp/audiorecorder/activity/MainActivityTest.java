package com.velnenor.androidapp.audiorecorder.activity;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.wizard.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start job: terms gate, main screen with toolbar, drawer and tabs, and the drawer's items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MainActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartShowsTermsAndAgreeOpensMainScreenWithItsTabsAndDrawer() {
        Activity main = launch();
        assertTrue(main.isFinishing());
        Intent termsIntent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), termsIntent.getComponent().getClassName());

        Activity terms = Robolectric.buildActivity(TermsActivity.class, termsIntent).setup().get();
        terms.findViewById(R.id.agree_button).performClick();
        idle();
        assertTrue(terms.isFinishing());
        assertFalse(AuReApp.getModel().getSettingsModel().shouldShowTermsAndConditions());

        Intent mainIntent = shadowOf(mApp).getNextStartedActivity();
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle();
        assertFalse(shown.isFinishing());
        assertTrue(shown.findViewById(R.id.toolbar) instanceof Toolbar);
        assertNotNull(shown.getSupportActionBar());

        TabLayout tabs = shown.findViewById(R.id.sliding_tabs);
        assertTrue(tabs.getTabCount() >= 2);
        assertEquals("Recorder", tabs.getTabAt(0).getText().toString());
        assertEquals("Recordings", tabs.getTabAt(1).getText().toString());

        List<String> texts = texts(shown.getWindow().getDecorView());
        for (String item : new String[]{"Transcription", "File storage", "Microphone test",
                "Legal information", "Privacy policy", "Terms of use", "Version", "2.01.42"}) {
            assertTrue(item + " in " + texts, texts.contains(item));
        }
        List<String> dialogTexts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogTexts.addAll(texts(dialog.getWindow().getDecorView()));
            }
        }
        assertTrue(dialogTexts.toString(), dialogTexts.contains("Important notice"));
        assertTrue(dialogTexts.toString(),
                dialogTexts.contains("Audio Recorder needs your permission"));
    }

    @Test
    public void disagreeClosesTheApp() {
        Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        terms.findViewById(R.id.disagree_button).performClick();
        assertTrue(terms.isFinishing());
        assertTrue(AuReApp.getModel().getSettingsModel().shouldShowTermsAndConditions());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void secondStartGoesStraightToTheMainScreen() {
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        Activity main = launch();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void drawerItemsOpenLegalPrivacyAndTerms() {
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        // The remote config fetched on the first start makes the privacy item available.
        launch().finish();
        MainActivity main = (MainActivity) launch();

        clickDrawerItem(main, "Legal information");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NoticesDialogFragment"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
                .contains("Apache License"));
        ShadowDialog.getLatestDialog().dismiss();

        clickDrawerItem(main, "Privacy policy");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Privacy policy"));
        ShadowDialog.getLatestDialog().dismiss();

        clickDrawerItem(main, "Terms of use");
        Intent link = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(AuReApp.getModel().getSettingsModel().getTermsAndConditionsLink(),
                link.getData());
    }

    private Activity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApp.getPackageName());
        launch.setClassName(mApp,
                mApp.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /** Opens the drawer with the toolbar's navigation button and clicks the named item. */
    private static void clickDrawerItem(MainActivity activity, String name) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(activity);
        View item = find(activity.getWindow().getDecorView(), name);
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        frames(activity);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
