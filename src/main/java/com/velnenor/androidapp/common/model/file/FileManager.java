/*
 * Resolves a base folder for a storage type and builds folder and file paths beneath it, for
 * checking, creating, renaming, deleting and writing files. The storage type is one of app-private
 * internal storage, external app files, the shared external root or removable-card app files. Each
 * public method first resolves the base folder through getBaseFolder, which reads the caller
 * FileStorage's storage type. getBaseFolder throws FileManagerException when no folder is
 * available, for instance when external media is not mounted. The first successful resolution
 * calls the inherited checkVersion and then resolves again, and mBaseFolder keeps the last result.
 * createFile streams an InputStream into a file opened by createFileOutputStream, which first
 * makes the folder and removes any earlier file.
 */
package com.velnenor.androidapp.common.model.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.velnenor.androidapp.common.model.ModelManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * getExternalFilesDirs, a KitKat call, is reached only behind the SDK_INT check in
 * getSdCardPrivateBaseFolder.
 */
@SuppressLint("NewApi")
public class FileManager extends ModelManager {

    /**
     * FILE_NAME, PRIVATE_PATH and ENVIRONMENT are used only by the pre-KitKat card path, which
     * joins the SECONDARY_STORAGE variable, PRIVATE_PATH and FILE_NAME.
     */
    private static final String FILE_NAME = "files";

    private static final String PRIVATE_PATH = "/Android/data/com.velnenor.androidapp.audiorecorder";

    private static final String ENVIRONMENT = "SECONDARY_STORAGE";

    /**
     * Used both as the read buffer length and as the BufferedOutputStream size in createFile.
     */
    private static final int BUFFER_SIZE = 16384;

    public enum StorageType {
        INTERNAL,
        EXTERNAL_PRIVATE,
        EXTERNAL_SHARED,
        SDCARD_PRIVATE,
        UNDEFINED,
    }

    /**
     * Last base folder resolved; while it is null, getBaseFolder runs checkVersion on its next
     * successful resolution.
     */
    private File mBaseFolder;

    public FileManager(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * Internal app directory named after the manager's name; getDir creates it if it does not
     * exist.
     */
    private File getInternalBaseFolder() {
        return getContext().getDir(getName(), Context.MODE_PRIVATE);
    }

    private File getExternalPrivateBaseFolder() {
        return getContext().getExternalFilesDir(null);
    }

    private File getExternalSharedBaseFolder() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * On KitKat and later, the last entry of getExternalFilesDirs is taken as the removable card
     * only when the array has more than one entry and that entry is non-null. Otherwise the result
     * is null, which getBaseFolder turns into an exception.
     */
    private File getSdCardPrivateBaseFolder() {
        File baseFolder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] externalFolders = getContext().getExternalFilesDirs(null);
            baseFolder = null;
            if (externalFolders.length > 1 && externalFolders[externalFolders.length - 1] != null) {
                baseFolder = externalFolders[externalFolders.length - 1];
            }
        } else {
            baseFolder = new File((System.getenv(ENVIRONMENT) + PRIVATE_PATH), FILE_NAME);
        }

        return baseFolder;
    }

    /**
     * INTERNAL and UNDEFINED both reach the default branch and use internal storage. The three
     * external types need mounted external media; without it they break out and return null.
     */
    private File getAvailableBaseFolder(StorageType type) {

        switch (type) {
            default:
                return getInternalBaseFolder();
            case EXTERNAL_PRIVATE:
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return getExternalPrivateBaseFolder();
                } else {
                    break;
                }
            case EXTERNAL_SHARED:
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return getExternalSharedBaseFolder();
                } else {
                    break;
                }
            case SDCARD_PRIVATE:
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return getSdCardPrivateBaseFolder();
                } else {
                    break;
                }
        }

        return null;
    }

    /**
     * Resolution is repeated on every call, so a changed type or mount state is picked up; the
     * cached value only decides whether checkVersion runs.
     */
    private File getBaseFolder(StorageType type) throws FileManagerException {
        if(mBaseFolder == null) {
            mBaseFolder = getAvailableBaseFolder(type);
            if(mBaseFolder != null) {
                // checkVersion is inherited from ModelManager; the folder is resolved a second
                // time after it.
                checkVersion();
                mBaseFolder = getAvailableBaseFolder(type);
            }
        }
        else {
            mBaseFolder = getAvailableBaseFolder(type);
        }

        if (mBaseFolder == null) {
            throw new FileManagerException("Could not find the specified base folder");
        }

        return mBaseFolder;
    }

    /**
     * Joins the base folder's absolute path and the relative path with File.separator, e.g. base
     * /base and path "clips" give /base/clips.
     */
    public File getFolder(FileStorage storage, String path) throws IOException, FileManagerException {
        File baseFolder = getBaseFolder(storage.getStorageType());
        if (baseFolder != null) {
            return new File(baseFolder.getAbsolutePath() + File.separator + path);
        }

        return null;
    }

    public boolean folderExists(FileStorage storage, String path) throws IOException, FileManagerException {
        File file = getFolder(storage, path);
        if (file != null) {
            return file.exists();
        }

        return false;
    }

    /**
     * Returns false both when the folder already exists and when mkdirs fails, so callers must
     * check existence to tell the two apart.
     */
    public boolean createFolder(FileStorage storage, String path) throws IOException, FileManagerException {
        File file = getFolder(storage, path);
        return !file.exists() && file.mkdirs();
    }

    public boolean deleteFolder(FileStorage storage, String path) throws IOException, FileManagerException {
        return deleteFolder(getFolder(storage, path));
    }

    /**
     * Deletes children depth first. success starts false and is set only by plain-file deletes, so
     * it ends true only if the last plain file here and the folder itself were deleted; nested
     * folder results are not counted. FileStorage.deleteFolder therefore rechecks existence on
     * false.
     */
    private boolean deleteFolder(File folder) {
        boolean success = false;
        if (folder != null) {
            File[] children = folder.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        deleteFolder(child);
                    } else {
                        success = child.delete();
                    }
                }
            }

            success &= folder.delete();
        }

        return success;
    }

    /**
     * Builds base/folder/fileName without creating the folder; FileStorage.getFile creates it
     * first.
     */
    @NonNull
    public File getFile(FileStorage storage, String folder, String fileName) throws IOException, FileManagerException {
        File folderFile = getFolder(storage, folder);
        if(folderFile == null) {
            throw new FileManagerException("Invalid storage");
        }

        return new File(folderFile.getAbsolutePath() + File.separator  + fileName);
    }

    public boolean renameFile(FileStorage storage, String folder, String fileName, String newFileName)
            throws IOException, FileManagerException {
        File oldFile = getFile(storage, folder, fileName);
        // The new name stays in the same parent folder; renameTo reports failure by returning
        // false rather than throwing.
        File newFile = new File(oldFile.getParent() + File.separator + newFileName);
        return oldFile.renameTo(newFile);
    }

    /**
     * Appends path to the base folder with one separator; FileStorage.getFile(Uri) passes a Uri's
     * path here.
     */
    public File getFile(FileStorage storage, String path) throws IOException, FileManagerException {
        File baseFolder = getBaseFolder(storage.getStorageType());
        if (baseFolder != null) {
            return new File(baseFolder.getAbsolutePath() + File.separator + path);
        }

        return null;
    }

    public boolean fileExists(FileStorage storage, String folder, String fileName) throws IOException, FileManagerException {
        return getFile(storage, folder, fileName).exists();
    }

    public boolean deleteFile(FileStorage storage, String folder, String fileName) throws IOException, FileManagerException {
        return getFile(storage, folder, fileName).delete();
    }

    /**
     * Returns the absolute path only when the file was newly created; an existing file gives null.
     */
    public String createEmptyFile(FileStorage storage, String folder, String fileName) throws IOException, FileManagerException {
        File file = getFile(storage, folder, fileName);
        if (file.createNewFile()) {
            return file.getAbsolutePath();
        }

        return null;
    }

    /**
     * The override flag is passed on as the append flag of createFileOutputStream. The result is
     * true only if copy, flush and both closes succeed. A copy IOException is swallowed and yields
     * false, and the caller's input stream is closed on every path that reaches the finally block.
     */
    public boolean createFile(FileStorage storage, String folder, String fileName, InputStream inputStream, boolean override) throws IOException, FileManagerException {
        FileOutputStream outputStream = createFileOutputStream(storage, folder, fileName, override);
        if (outputStream == null) {
            return false;
        }

        boolean success = false;
        byte[] buffer = new byte[BUFFER_SIZE];
        OutputStream output = null;
        try {
            int read;
            output = new BufferedOutputStream(outputStream, BUFFER_SIZE);
            // read returns -1 at end of stream; each chunk of up to 16384 bytes is written with
            // its actual length.
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();

            success = true;
        } catch (IOException exception) {
            // Ignore
        } finally {
            // Closing the buffered stream also closes the FileOutputStream it wraps.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException exception) {
                    success = false;
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Ensures the folder exists and removes any earlier file before opening, without checking the
     * delete's result; the append flag goes to the FileOutputStream constructor.
     */
    public FileOutputStream createFileOutputStream(FileStorage storage, String folder, String fileName, boolean append) throws IOException, FileManagerException {
        createFolder(storage, folder);

        if (fileExists(storage, folder, fileName)) {
            deleteFile(storage, folder, fileName);
        }

        File file = getFile(storage, folder, fileName);

        return new FileOutputStream(file, append);
    }

}
