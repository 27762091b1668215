/*
 * Provides shared steps for tests that drive the app's file options under Robolectric. Tests call
 * startMain first, which mounts storage, waits for the start-up sync and opens the main screen.
 * They then add real WAV files with addRecording and drive the dialogs with chooseOption and
 * pickStorage. Because the app works on worker threads, waitFor, busy and awaitOperationCleanUp
 * poll the main looper, the provider queues' private fields and thread states until work settles.
 * The database is read back through the models with rows and saveOperations.
 */
package com.velnenor.androidapp.audiorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption.RecordingOption;
import com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption.RecordingOptionsDialog;
import com.velnenor.androidapp.audiorecorder.model.EntryModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.provider.RequestQueue;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/** Shared steps of the file option tests: real folders, real rows, waiting for the queues. */
public final class FileOpsTesting {

    private FileOpsTesting() {
    }

    /**
     * A phone's shared storage is mounted (Robolectric starts with it removed), and the library
     * sync the app starts with has ended, as it has by a user's first tap: a row written while that
     * sync still ran would be taken for a file gone from disk.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots in a static map; each test has its own storage folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // This polls at most 400 times, each advancing looper time by 100 ms and sleeping 25 ms of
        // real time, so about 10 s in total. It returns quietly if the sync is still busy then.
        for (int i = 0; i < 400 && busy(OperationType.SYNC); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(25_000_000L);
        }
    }

    /** Whether the app's queue of the given requests has one waiting or running. */
    public static boolean busy(OperationType type) {
        // This reads private fields by name, so renaming mQueues, mReadyRequests or
        // mRunningRequests breaks it at run time. A type with no queue makes queue null.
        Map<OperationType, RequestQueue> queues =
                ReflectionHelpers.getField(AuReApp.getProviderManager(), "mQueues");
        RequestQueue queue = queues.get(type);
        return ReflectionHelpers.<SparseArray<?>>getField(queue, "mReadyRequests").size()
                + ReflectionHelpers.<SparseArray<?>>getField(queue, "mRunningRequests").size() > 0;
    }

    /** Starts the app's main screen as a user who accepted the terms and gave permissions. */
    public static MainActivity startMain() {
        // Storage and the finished sync must come before the screen is built, so the screen's
        // first load sees the mounted folders.
        mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        // With the terms turned off, the main screen opens without the terms step.
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        // The event bus is a library singleton: screens of earlier tests must not answer events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // setup takes the activity through create, start, resume and visible, so it is laid out
        // and can be drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This assumes a dialog was shown; if none was, getLatestDialog gives null and the call
        // throws.
        ShadowDialog.getLatestDialog().dismiss(); // the notice the main screen opens with
        return activity;
    }

    /** Opens the recording's options and picks one; returns the dialog the option opens. */
    public static Dialog chooseOption(MainActivity activity, Entry entry, RecordingOption option) {
        RecordingOptionsDialog.show(activity.getSupportFragmentManager(), entry);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared by identity, and there is no break, so every matching position is
            // clicked.
            if (list.getItemAtPosition(i) == option) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // If the option opens no dialog, this is still the options dialog or an earlier one.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a storage in a dialog that lists the storages (move, default storage). */
    public static void pickStorage(Dialog dialog, ProviderType type) throws Exception {
        ListView list = dialog.findViewById(R.id.list);
        // The storage list is filled asynchronously, so the test waits for the entry to appear and
        // then finds its position again before clicking.
        waitFor(() -> position(list, type) >= 0);
        list.performItemClick(null, position(list, type), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(ListView list, ProviderType type) {
        for (int i = 0; i < list.getCount(); i++) {
            // Every item is cast to Account, so a list holding anything else throws here.
            if (((Account) list.getItemAtPosition(i)).getProviderType() == type) {
                return i;
            }
        }
        return -1;
    }

    /** A 440 Hz tone of the given number of samples (44.1 kHz). */
    public static short[] tone(int count) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            // Each sample advances the phase by 2π·440/44100, about 0.063 rad, so one cycle lasts
            // about 100 samples. The amplitude of 9000 stays within the range of a short.
            samples[i] = (short) (9000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
        }
        return samples;
    }

    /** Waits for the message the app shows as a toast when an operation has finished. */
    public static void waitForToast(String text) throws Exception {
        // This compares text with equals, so when no toast has been shown the null latest text
        // just reads as not yet.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The folder of a local provider. */
    public static File folder(ProviderType type) {
        // Every type other than PUBLIC resolves to the private model's folder.
        return new File(type == ProviderType.PUBLIC
                ? AuReApp.getModel().getInternalPublicModel().getParentLocation()
                : AuReApp.getModel().getInternalPrivateModel().getParentLocation());
    }

    /** Puts a WAV file into the provider's folder and lets the sync job list it. */
    public static Entry addRecording(ProviderType type, String name, short[] samples)
            throws Exception {
        HostMedia.writeWav(new File(folder(type), name), (short) 1, samples);
        // The refresh starts the sync for that provider only. The row is then polled until it
        // appears and read again to be returned.
        AuReApp.getProviderManager().refresh(type);
        waitFor(() -> row(type, name) != null);
        return row(type, name);
    }

    /** The entry row of the given provider and file name, or null. */
    public static Entry row(ProviderType type, String name) {
        for (Entry entry : rows(type)) {
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /** All entry rows of a provider. */
    public static List<Entry> rows(ProviderType type) {
        List<Entry> entries = new ArrayList<>();
        EntryModel model = AuReApp.getModel().getEntryModel();
        // try-with-resources closes the cursor. A null cursor is allowed there, and the loop guard
        // then gives an empty list.
        try (Cursor cursor = model.getEntries(type)) {
            while (cursor != null && cursor.moveToNext()) {
                entries.add(model.fromCursor(cursor));
            }
        }
        return entries;
    }

    /**
     * Runs the main looper until the condition gives a value that is neither null nor false, and
     * returns it (20 s at most; the app's work runs on worker threads).
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // The deadline uses wall-clock time. Each round advances looper time by 50 ms and then
        // sleeps 10 ms of real time, so worker threads get a chance to run.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // The app's loaders wait on the main looper's clock (update throttles), so it moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = condition.call();
            // This accepts both Boolean conditions, where true ends the wait, and object results,
            // where any non-null value ends it.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Draws frames for a second, which moves a drawer's slide along. */
    public static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888));
        // Fifty frames at 20 ms of looper time each make one second of animation time.
        for (int i = 0; i < 50; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Opening the database starts a clean-up of the operation rows on AsyncCommand threads; waits
     * for it, so that it does not remove the rows a test looks for.
     */
    public static void awaitOperationCleanUp() throws Exception {
        // Reading the operations needs the database open, so this read starts the clean-up before
        // the thread checks below.
        saveOperations();
        long deadline = System.currentTimeMillis() + 10000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < deadline) {
            busy = false;
            // A thread counts as busy while its name starts with AsyncCommand- and it is not in a
            // timed wait, as an idle pool thread is. After 10 s the method returns without
            // failing.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getName().startsWith("AsyncCommand-")
                        && thread.getState() != Thread.State.TIMED_WAITING;
            }
            Thread.sleep(10);
        }
    }

    /** The save-file operation rows, read on a worker as the model refuses the main thread. */
    public static List<Operation> saveOperations() throws Exception {
        final List<Operation> operations = new ArrayList<>();
        // The list is filled on the worker thread. join makes the worker's writes visible here
        // before the list is returned.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Cursor cursor = AuReApp.getModel().getOperationModel()
                        .getOperations(OperationType.SAVE_FILE)) {
                    // The cursor is used without a null check, so getOperations must return one.
                    while (cursor.moveToNext()) {
                        operations.add(AuReApp.getModel().getOperationModel().fromCursor(cursor));
                    }
                }
            }
        });
        worker.start();
        worker.join();
        return operations;
    }
}
