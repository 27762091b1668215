/*
 * Launches the app the way the system launcher would and records the screens it reaches. start
 * resolves the launcher activity and builds each activity from the intent that led to it. After
 * draining the main looper it pops the next activity the app started, until nothing new is
 * started, the app asks for another app, or three screens have been shown. Each visible screen,
 * and any dialog it owns, goes through show, which writes a PNG with draw and prints the visible
 * text with printTexts.
 */
package com.velnenor.androidapp.audiorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.velnenor.stubs.backend.ReportexServer;
import com.velnenor.stubs.keystore.LocalAndroidKeyStore;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would under Robolectric: the Application from the manifest, then the
 * activity that the manifest's MAIN/LAUNCHER filter names, through that intent. It follows the
 * activities the app starts itself, draws each screen to target/start-*.png, prints its visible
 * texts, and stops. It asserts nothing and is not part of the test run; start it with
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        // What the host gives the app: mounted storage with a media reader (HostMedia), the
        // AndroidKeyStore that the system registers, the app's signing certificate, and the
        // transcription backend, here the local replacement from stubs/.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalAndroidKeyStore.install();
        HostSignature.install();
        Application app = RuntimeEnvironment.getApplication();
        // A system property can replace the account given to the local backend; without one, the
        // built-in value is used.
        String account = System.getProperty("account", "user@example.com:secret:60");
        // The port is read from the app's own settings, so the stub listens where the app will
        // connect. parseInt throws if that setting is not a number.
        ReportexServer.start(
                Integer.parseInt(AuReApp.getModel().getSettingsModel().getBackendPort()), account);
        System.out.println("Local transcription backend started with the account " + account);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // This finds the activity the manifest marks as launcher within this package. If there is
        // none, info is null and the next line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, info.activityInfo.name);
        Intent next = launch;
        // screen counts only screens that were shown, so at most three are drawn. Finished
        // activities that hand over to another one do not use up the limit.
        for (int screen = 1; next != null && screen <= 3; ) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).setup().get();
            // Draining posted main-thread work lets the screen reach the state a user would see
            // before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            // A screen that finishes at once is never seen by the user.
            if (!activity.isFinishing()) {
                show(screen++, activity);
            }
            // getNextStartedActivity removes and returns the oldest intent the app started, or
            // null when there is none, which ends the loop.
            next = shadowOf(app).getNextStartedActivity();
            // An intent with no component is implicit and would be resolved against other apps, so
            // the walk stops there.
            if (next != null && next.getComponent() == null) {
                System.out.println("The app asks for another app: " + next);
                next = null;
            }
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        // For example, the first screen of an activity named MainActivity is written to
        // target/start-1-MainActivity.png.
        String name = "target/start-" + screen + "-" + activity.getClass().getSimpleName();
        System.out.println("== Screen " + screen + ": " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        draw(decor, name + ".png");
        printTexts(decor);
        int shown = 0;
        // Only dialogs that are still showing and are owned by this activity are drawn. They are
        // numbered from 1 per screen, as in -dialog-1.png.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                System.out.println("-- dialog on top:");
                View dialogView = dialog.getWindow().getDecorView();
                draw(dialogView, name + "-dialog-" + ++shown + ".png");
                printTexts(dialogView);
            }
        }
    }

    private static void draw(View view, String path) throws Exception {
        // A view that has not been laid out has size 0, and createBitmap throws on a zero
        // dimension, so it is skipped.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(drawn to " + path + ")");
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
