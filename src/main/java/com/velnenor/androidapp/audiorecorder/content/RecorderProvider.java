package com.velnenor.androidapp.audiorecorder.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.EntryModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content provider that exposes recorded audio entries.
 */
public class RecorderProvider extends ContentProvider {

    private static final String AUTHORITY = "com.velnenor.androidapp.audiorecorder.content";
    /**
     * Entry URIs are this base with the numeric entry id appended, as built in getEntryUri.
     */
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/audio");

    /**
     * The element before start does not exists.
     */
    private static final int BEFORE_START = -1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String mime = null;
        Entry entry = getEntry(uri);
        if (entry != null) {
            String extension = entry.getFormat().container();
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mime;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Entry entry = getEntry(uri);
        // Column names and types come from the system audio store, so callers see the same schema
        // as MediaStore audio.
        Map<String, Integer> fieldList = getProjection(projection);
        String[] realProjection = new String[fieldList.size()];
        fieldList.keySet().toArray(realProjection);
        MatrixCursor result = new MatrixCursor(realProjection);
        // An unknown or non-numeric id gives a cursor with columns but no rows.
        createRow(entry, result, fieldList);
        result.moveToPosition(BEFORE_START);
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        ParcelFileDescriptor parcelFd = null;
        // Only the exact mode "r" is accepted, in any letter case; "rw" or "w" is rejected.
        if(!"r".equalsIgnoreCase(mode)) {
            throw new UnsupportedOperationException("Only read operations are supported");
        }
        String segment = uri.getLastPathSegment();
        // A non-numeric last segment, or an entry whose provider is not local, yields null rather
        // than an exception.
        if (TextUtils.isDigitsOnly(segment)) {
            long id = Long.parseLong(segment);
            Entry entry = AuReApp.getModel().getEntryModel().getEntry(id);
            if (entry == null) {
                throw new FileNotFoundException("No entry for " + uri);
            }
            Provider provider = AuReApp.getProviderManager().getProvider(entry.getProviderType());
            if (provider.getProviderType().isLocal()) {
                parcelFd = AuReApp.getProviderManager().getFileDescriptor(entry);
            }
        }
        return parcelFd;
    }

    @Override
    public int delete(@NonNull Uri arg0, String arg1, String[] arg2) {
        throw new UnsupportedOperationException("You cannot use this method");
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("You cannot use this method");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("You cannot use this method");
    }

    /**
     * Gets the file size from the file provided in entry.
     * @param entry an entry to look for the file.
     * @return the length of the file or 0 if any error happens.
     */
    private long getFileSize(Entry entry) {
        // Any ProviderException is swallowed and reported as size 0.
        long fileSize = 0;
        try {
            fileSize = AuReApp.getProviderManager().getProvider(entry.getProviderType())
                    .getProviderInterface().getFileSize(entry);
        } catch (ProviderException e) {
        }
        return fileSize;
    }

    /**
     * Gets the file path from the file provided in entry.
     * @param entry an entry to look for the file.
     * @return the path of the file.
     */
    private String getFilePath(Entry entry) {
        return AuReApp.getProviderManager().getProvider(entry.getProviderType())
                .getFileLocation(entry).getUrl();
    }

    private Entry getEntry(Uri uri) {
        EntryModel model = AuReApp.getModel().getEntryModel();
        Entry entry = null;
        String segment = uri.getLastPathSegment();
        // Only an all-digit last segment is taken as an id; other URIs resolve to null.
        if (TextUtils.isDigitsOnly(segment)) {
            long id = Long.parseLong(segment);
            entry = model.getEntry(id);
        }
        return entry;
    }

    /**
     * Add a new row to the the cursor with the specified information.
     * @param entry the entry where we get the information.
     * @param cursor the place where we are going to add the entry.
     * @param fields a Map in which the key is the field and the value its type.
     */
    private void createRow(Entry entry, @NonNull MatrixCursor cursor, Map<String, Integer> fields) {
        if (entry != null) {
            String[] projection = cursor.getColumnNames();
            List<String> info = new ArrayList<>();
            for(Map.Entry<String, Integer> field : fields.entrySet()) {
                info.add(getValue(entry, field.getKey(), field.getValue()));
            }
            // Values follow the map's entry order, the same order used to build the cursor's
            // column names, so each value lands in its own column.
            String values[] = new String[projection.length];
            info.toArray(values);
            cursor.addRow(values);
        }
    }

    /**
     * Get the value for the specified field and the entry.
     * @param entry the entry that holds the information.
     * @param field the field used to represent the information in the column.
     * @param fieldType the type of the field.
     * @return the value for the field.
     */
    private String getValue(Entry entry, String field, int fieldType) {
        String value = null;
        switch(field) {
            case MediaStore.Audio.AudioColumns._ID:
                value = String.valueOf(entry.getId());
                break;
            case MediaStore.Audio.AudioColumns.TITLE:
                value = entry.getSimpleName();
                break;
            case MediaStore.Audio.AudioColumns.DISPLAY_NAME:
                value = entry.getName();
                break;
            case MediaStore.Audio.AudioColumns.DATA:
                value = getFilePath(entry);
                break;
            case MediaStore.Audio.AudioColumns.MIME_TYPE:
                String mime;
                String extension = entry.getFormat().container();
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                value = mime;
                break;
            case MediaStore.Audio.AudioColumns.DATE_ADDED:
                // The timestamp is divided by 1000, turning milliseconds into seconds; for example
                // 1500000 becomes 1500. Both date columns use it.
                value = String.valueOf(entry.getTimestamp() / 1000);
                break;
            case MediaStore.Audio.AudioColumns.DATE_MODIFIED:
                value = String.valueOf(entry.getTimestamp() / 1000);
                break;
            case MediaStore.Audio.AudioColumns.SIZE:
                value = String.valueOf(getFileSize(entry));
                break;
            case MediaStore.Audio.AudioColumns.DURATION:
                value = String.valueOf(entry.getDuration());
                break;
            case MediaStore.Audio.AudioColumns.IS_RINGTONE:
                value = "0";
                break;
            case MediaStore.Audio.AudioColumns.IS_MUSIC:
                // Every entry is presented as music and as nothing else.
                value = "1";
                break;
            case MediaStore.Audio.AudioColumns.IS_ALARM:
                value = "0";
                break;
            case MediaStore.Audio.AudioColumns.IS_NOTIFICATION:
                value = "0";
                break;
            case MediaStore.Audio.AudioColumns.IS_PODCAST:
                value = "0";
                break;
            default:
                // Unknown numeric columns get "0", while other unknown columns stay null.
                if (fieldType == Cursor.FIELD_TYPE_FLOAT ||
                    fieldType == Cursor.FIELD_TYPE_INTEGER) {
                    value = "0";
                }
                //Nothing to do for other types
        }
        return value;
    }

    /**
     * Get a map with all the fields and their types. We need to do the query because if the
     * projection is null we need to get the default projection, and if it is not null, still
     * some fields do not exist in our audio files.
     * @param projection to do the query.
     * @return a Map in which the key is the field and value is the type.
     */
    private Map<String, Integer> getProjection(String[] projection) {
        Map<String, Integer> result = new HashMap<>();
        Context context = getContext();
        Cursor cursor = null;
        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                 // The sort string carries " LIMIT 0,1", so at most one row is read, only to learn
                 // column names and types.
                 cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                                         MediaStore.Audio.AudioColumns._ID + " LIMIT 0,1");
                // Types are only available from a row, so an empty audio store leaves the map
                // empty.
                if (cursor != null && cursor.moveToFirst()) {
                    String[] columns = cursor.getColumnNames();
                    int size = columns.length;
                    for(int i = 0; i < size; ++i) {
                        String column = columns[i];
                        result.put(column, cursor.getType(i));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // As a fallback, every requested column is typed as a string; a null projection with no
        // row yields no columns.
        if (result.isEmpty() && projection != null) {
            for (String column : projection) {
                result.put(column, Cursor.FIELD_TYPE_STRING);
            }
        }
        return result;
    }

    /**
     * @param referenceEntry Entry. The local entry.
     * @return the {@link Uri} that allow accessing to the local entry.
     */
    public static Uri getEntryUri(Entry referenceEntry) {
        EntryModel model = AuReApp.getModel().getEntryModel();
        Uri entryUri = null;
        // Looks the entry up again by its URI so the returned URI uses the id stored in the model.
        Entry entry = model.getEntry(referenceEntry.getUri());
        if (entry != null) {
            entryUri = Uri.withAppendedPath(BASE_URI, String.valueOf(entry.getId()));
        }
        return entryUri;
    }
}
