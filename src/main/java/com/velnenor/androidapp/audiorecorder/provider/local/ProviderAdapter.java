package com.velnenor.androidapp.audiorecorder.provider.local;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Class to translate model-resources into model-providers resources, a.k.a. Entries
 */
public final class ProviderAdapter {

    /**
     * This is a typical utility class, so make the constructor private
     */
    private ProviderAdapter() {
    }

    /**
     * Converts a Cursor to an Entry
     *
     * @param cursor the cursor to convert
     * @param type   the provider type of the resulting Entry
     * @return the Entry that was produced, or null if it couldn't be produced
     */
    @Nullable
    public static Entry toEntry(Cursor cursor, ProviderType type) {
        // Reads the row the cursor is already positioned on; it never moves the cursor, so callers
        // must step it first. A cursor before the first or after the last row yields null.
        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            int idxName = cursor.getColumnIndex("name");
            int idxTs = cursor.getColumnIndex("timestamp");
            int idxFolder = cursor.getColumnIndex("is_directory");
            String fileName = cursor.getString(idxName);
            long timeStamp = cursor.getLong(idxTs);
            int isDirectory = cursor.getInt(idxFolder);
            String fileContainer = getExtension(fileName);
            // Only rows whose extension maps to a known audio container and that are not
            // directories become entries; "song.MP3" qualifies, while a folder named "x.mp3" does
            // not.
            if (AudioFormat.fromContainer(fileContainer) != null && isDirectory == 0) {
                Entry entry = new Entry();
                entry.setName(fileName);
                entry.setTimestamp(timeStamp);
                entry.setProviderType(type);
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the extension of a fileName
     *
     * @param fileName the fileName to parse
     * @return the extension, or null if none can be found
     */
    @Nullable
    public static String getExtension(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // Takes the text after the last dot, so "a.b.wav" gives "wav". A name with no dot
            // returns the whole name, and a name made only of dots splits to an empty array and
            // returns null.
            String[] split = fileName.split("\\.");
            if (split.length > 0) {
                return split[split.length - 1].toLowerCase(Locale.getDefault());
            }
        }
        return null;
    }

    /**
     * Scans a filepath.
     *
     * @param context  the context to use to start the process
     * @param location the location of the file to scan
     * @return the Uri of the scanned file, or null if the scan did not complete in time
     * @throws ProviderException when scanning the file fails
     */
    public static Uri scanFile(Context context, String location) throws ProviderException {
        File file = new File(location);
        if (file.isDirectory()) {
            throw new IllegalArgumentException(
                    "The file location must be a path to a file, not to a folder.");
        }
        // Capacity one is enough because a single path is scanned, so the callback delivers
        // exactly one Uri.
        final BlockingQueue<Uri> queue = new ArrayBlockingQueue<>(1);
        String[] filePaths = {location};
        // A null mime type lets the scanner infer the type from the file itself.
        String[] mimeTypes = {null};
        try {
            MediaScannerConnection.scanFile(context.getApplicationContext(), filePaths,
                    mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                // This runs on the scanner's thread; put only blocks if the queue
                                // is already full.
                                queue.put(uri);
                            } catch (InterruptedException e) {
                                // ignored, the waiting side times out
                            }
                        }
                    });
            // Waits at most five seconds and returns null on timeout, so callers must treat null
            // as "not indexed" rather than as an error.
            return queue.poll(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new ProviderException("Error on run media scanner");
        } catch (SecurityException e) {
            throw new ProviderException("Error on run media scanner");
        }
    }

}
