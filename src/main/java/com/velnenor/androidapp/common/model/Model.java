/*
 * Gives each stored data unit a stable content Uri and the hooks a manager drives through its
 * lifecycle. getUri builds the Uri once from the package name, the manager's name and
 * getModelName. addNotifyChange posts a change on that Uri through the ContentResolver, then calls
 * each registered listener on the same thread. The version hooks default to deleting and
 * recreating the model, so a subclass keeps its data across versions only by overriding them. lock
 * and unlock expose one ReentrantLock per model for subclasses to guard their storage.
 */
package com.velnenor.androidapp.common.model;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One unit of data (a table, a view, a preference file, a folder or an in-memory value) kept by a
 * {@link ModelManager}. Each model has its own content Uri: every change is announced on it
 * through the {@link android.content.ContentResolver}, so loaders and cursors observing it reload,
 * and to the {@link NotifyChangeListener}s added to the model.
 */
public abstract class Model {

    /**
     * Scheme of the model Uris; observers match them like any content Uri.
     */
    private static final String URI_SCHEME = "content";

    /**
     * Placed between the package name and the manager and model names in the Uri authority.
     */
    private static final String URI_AUTHORITY_PART = ".model.";

    /**
     * Supplies the context and the manager name that getUri puts into the authority.
     */
    private final ModelManager mModelManager;

    /**
     * Copied on write, so listeners may be added or removed on one thread while a change is
     * announced on another.
     */
    private final CopyOnWriteArrayList<NotifyChangeListener> mListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Reentrant, so a locked method may call other locked methods of the same model.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * Built on first use, since the model name comes from the subclass.
     */
    private volatile Uri mUri;

    /**
     * Listener told each time the model announces a change.
     */
    public interface NotifyChangeListener {
        /**
         * Called on the thread that changed the model, after the change is announced on the
         * model Uri.
         */
        void onAddNotifyChange();
    }

    /**
     * Creates a model kept by the given manager. The model is registered through
     * {@link ModelManager#addModel(Model)}.
     *
     * @param modelManager The manager that keeps the model.
     */
    public Model(ModelManager modelManager) {
        mModelManager = modelManager;
    }

    /**
     * @return The name of the model: the table, view, preference or folder name. It is the key
     * the manager registers the model under.
     */
    public abstract String getModelName();

    /**
     * Creates the model in its storage for the first time.
     */
    public abstract void onCreateModel();

    /**
     * Removes the model and its data from its storage.
     */
    public abstract void onDeleteModel();

    /**
     * Called when the model is added to its manager, after the models added before it. Nothing is
     * done by default.
     */
    public void onAttachModel() {
    }

    /**
     * Called each time the storage of the model is created or opened and ready to use. Nothing is
     * done by default.
     */
    public void onModelCreated() {
    }

    /**
     * Called when the storage holds an older version. By default the model is deleted and created
     * again.
     *
     * @param oldVersion The version found in the storage.
     * @param currentVersion The version of the manager.
     */
    public void onUpgradeModel(int oldVersion, int currentVersion) {
        // Delete runs before create, so the new layout starts from empty storage and the old data
        // is gone.
        onDeleteModel();
        onCreateModel();
    }

    /**
     * Called when the storage holds a newer version. By default the model is deleted and created
     * again.
     *
     * @param oldVersion The version found in the storage.
     * @param currentVersion The version of the manager.
     */
    public void onDowngradeModel(int oldVersion, int currentVersion) {
        onDeleteModel();
        onCreateModel();
    }

    /**
     * @return The application context of the manager.
     */
    public Context getContext() {
        // Comes from the manager, which keeps the application context when one is available.
        return mModelManager.getContext();
    }

    /**
     * The Uri on which the changes of this model are announced, for example
     * {@code content://<package>.model.audio_recorder_db.entry}. The path is empty, so a Uri built
     * by appending a folder and a file name to it keeps exactly that path.
     *
     * @return The content Uri of the model.
     */
    public Uri getUri() {
        // Copied to a local so the volatile field is read only once on the fast path.
        Uri uri = mUri;
        if (null == uri) {
            // Example: package <package>, manager name notes.db and model name my list give the
            // authority <package>.model.notes_db.my_list.
            String authority = getContext().getPackageName() + URI_AUTHORITY_PART
                    + toAuthorityPart(mModelManager.getName()) + "."
                    + toAuthorityPart(getModelName());
            uri = new Uri.Builder().scheme(URI_SCHEME).authority(authority).build();
            // Without a lock two threads may both build a Uri here, and each caller returns the
            // one it built.
            mUri = uri;
        }
        return uri;
    }

    /**
     * Keeps letters, digits and underscores, replacing any other character, so names with dots,
     * slashes or spaces give a valid authority.
     */
    private static String toAuthorityPart(String name) {
        // String.valueOf turns a null name into "null", and each disallowed character becomes one
        // underscore, so "a.b/c d" gives "a_b_c_d".
        return String.valueOf(name).replaceAll("[^A-Za-z0-9_]", "_");
    }

    /**
     * Announces a change of the whole model on its Uri and to its listeners.
     */
    public void addNotifyChange() {
        addNotifyChange(getUri());
    }

    /**
     * Announces a change of a part of the model, such as one file, on the given Uri, and tells the
     * listeners of the model.
     *
     * @param uri The Uri of the changed data.
     */
    protected void addNotifyChange(Uri uri) {
        // The null observer means every registered observer is told, and false asks for no network
        // sync. Observers registered on a parent Uri with descendants also see changes to child
        // Uris.
        getContext().getContentResolver().notifyChange(uri, null, false);
        // Iterates a snapshot, so a listener that removes itself during the call does not disturb
        // the loop.
        for (NotifyChangeListener listener : mListeners) {
            listener.onAddNotifyChange();
        }
    }

    /**
     * Adds a listener told on each change. A listener already added is not added twice.
     *
     * @param listener The listener.
     */
    public void addNotifyChangeListener(NotifyChangeListener listener) {
        if (null != listener) {
            // addIfAbsent compares with equals, so an equal listener counts as already added.
            mListeners.addIfAbsent(listener);
        }
    }

    /**
     * Removes a listener added with {@link #addNotifyChangeListener(NotifyChangeListener)}.
     *
     * @param listener The listener.
     */
    public void removeNotifyChangeListener(NotifyChangeListener listener) {
        // Removing a listener that was never added changes nothing.
        mListeners.remove(listener);
    }

    /**
     * Takes the lock of this model, waiting for another thread that holds it. Every call must be
     * matched by {@link #unlock()}, usually in a finally block.
     */
    protected void lock() {
        // Reentrant, so the holding thread may lock again, but it must unlock as many times as it
        // locked.
        mLock.lock();
    }

    /**
     * Releases the lock taken with {@link #lock()}.
     */
    protected void unlock() {
        mLock.unlock();
    }
}
