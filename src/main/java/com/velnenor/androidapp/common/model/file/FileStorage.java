/*
 * Base for models whose data are files in one storage area. It turns folder and file names into
 * File objects through FileManager and, after each successful change, queues a change notice for a
 * Uri built beneath the model's Uri. Subclasses choose the area through getStorageType, which
 * FileManager reads from this object on every call. onCreateModel and onDeleteModel create and
 * remove the folder named after the model. deleteFile, rename and the folder methods rethrow
 * FileManagerException as IOException, while the existence checks turn any failure into false.
 */
package com.velnenor.androidapp.common.model.file;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.androidapp.common.model.Model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileStorage extends Model {

    private final FileManager mFileManager;

    public FileStorage(Context context, FileManager fileManager) {
        super(fileManager);
        mFileManager = fileManager;
    }

    /**
     * Removes the whole model folder, children included; an IOException is dropped so model
     * deletion still completes.
     */
    @Override
    public void onDeleteModel() {
        try {
            deleteFolder(getModelName());
        } catch (IOException e) {
            // Ignored
        }
    }

    @Override
    public void onCreateModel() {
        try {
            createFolder(getModelName());
        } catch (IOException e) {
            // Ignored
        }
    }

    /**
     * withAppendedPath encodes the segment, e.g. folder "rec" gives the model Uri plus /rec, and
     * the two-argument form adds the file, e.g. /rec/x.wav.
     */
    protected Uri getUri(String folder) {
        return Uri.withAppendedPath(getUri(), folder);
    }

    protected Uri getUri(String folder, String resource) {
        return Uri.withAppendedPath(getUri(folder), resource);
    }

    protected abstract FileManager.StorageType getStorageType();

    /**
     * Creates the folder through FileManager first, with no change notice and no check of the
     * result, then returns the path without creating the file.
     */
    protected File getFile(String folder, String fileName) throws IOException, FileManagerException {
        mFileManager.createFolder(FileStorage.this, folder);
        return mFileManager.getFile(FileStorage.this, folder, fileName);
    }

    /**
     * Only Uris whose authority matches the model's are accepted, and others give null; the Uri's
     * whole path is resolved against the storage base folder.
     */
    public File getFile(Uri uri) throws IOException, FileManagerException {
        if (!TextUtils.equals(uri.getAuthority(), getUri().getAuthority())) {
            return null;
        }

        return mFileManager.getFile(this, uri.getPath());
    }

    /**
     * FileManager yields null for an existing file, so the notice is queued only for a newly
     * created one.
     */
    protected String createEmptyFile(String folder, String fileName) throws IOException, FileManagerException {
        String result = mFileManager.createEmptyFile(FileStorage.this, folder, fileName);

        if (!TextUtils.isEmpty(result)) {
            addNotifyChange(getUri(folder, fileName));
        }

        return result;
    }

    /**
     * The change notice is sent only when the write succeeds.
     */
    protected void createFile(String folder, String fileName, InputStream inputStream, boolean forceOverwrite) throws IOException, FileManagerException {
        if (mFileManager.createFile(FileStorage.this, folder, fileName, inputStream, forceOverwrite)) {
            addNotifyChange(getUri(folder, fileName));
        } else {
            // FileManager swallows copy errors, so failure surfaces here as an IOException with no
            // message or cause.
            throw new IOException();
        }
    }

    protected void deleteFile(String folder, String fileName) throws IOException {
        try {
            if (mFileManager.deleteFile(FileStorage.this, folder, fileName)) {
                addNotifyChange(getUri(folder, fileName));
            } else {
                throw new IOException();
            }
        } catch (FileManagerException e) {
            throw new IOException(e);
        }
    }

    /**
     * The notice names the new file only; no notice is queued for the old name.
     */
    protected void rename(String folder, String oldFile, String newFileName) throws IOException {
        try {
            if (mFileManager.renameFile(FileStorage.this, folder, oldFile, newFileName)) {
                addNotifyChange(getUri(folder, newFileName));
            } else {
                throw new IOException();
            }
        } catch (FileManagerException e) {
            throw new IOException(e);
        }
    }

    /**
     * Any IOException or FileManagerException counts as absent.
     */
    protected boolean fileExists(String folder, String fileName) {
        try {
            return mFileManager.fileExists(FileStorage.this, folder, fileName);
        } catch (IOException | FileManagerException e) {
            return false;
        }
    }

    protected File getFolder(String folder) throws IOException, FileManagerException {
        return mFileManager.getFolder(FileStorage.this, folder);
    }

    /**
     * FileManager returns false both when mkdirs fails and when the folder already existed, so
     * false counts as failure only if the folder is still missing. A notice is queued only when a
     * folder was created, and a FileManagerException becomes an IOException without its cause.
     */
    protected void createFolder(String folder) throws IOException {
        boolean result = true;

        try {
            if (mFileManager.createFolder(FileStorage.this, folder)) {
                addNotifyChange(getUri(folder));
            } else if (!folderExists(folder)) {
                result = false;
            }
        } catch (FileManagerException e) {
            result = false;
        }

        if (!result) {
            throw new IOException();
        }
    }

    /**
     * A false result from FileManager raises an IOException only while the folder still exists; a
     * notice is queued only for a true result.
     */
    protected void deleteFolder(String folder) throws IOException {
        try {
            if (mFileManager.deleteFolder(FileStorage.this, folder)) {
                addNotifyChange(getUri(folder));
            } else if (folderExists(folder)) {
                throw new IOException();
            }
        } catch (FileManagerException e) {
            throw new IOException(e);
        }
    }

    protected boolean folderExists(String folder) {
        try {
            return mFileManager.folderExists(FileStorage.this, folder);
        } catch (IOException | FileManagerException e) {
            return false;
        }
    }

    /**
     * Returns 1 when the image already fits. For example, an image of 4000x3000 with a requested
     * size of 500x500 gives ratios 6 and 8. The larger ratio is 8, and the result is the largest
     * power of two not above it, 8.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Sampling starts only when either dimension exceeds its request; even then, a ratio that
        // rounds to 1 keeps the size at 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Derive a power-of-two sample size from the larger of the two ratios
            final int ratio = Math.max(heightRatio, widthRatio);
            // Rounding happens before the power of two is taken: a 1300-pixel width against 500
            // gives 2.6, rounded to 3, and highestOneBit then gives 2. A zero request makes the
            // ratio infinite, which Math.round clamps to Integer.MAX_VALUE, giving 2^30.
            inSampleSize = Integer.highestOneBit(ratio);
        }

        return inSampleSize;
    }
}
