/*
 * Presents a loader's cursor as a list: the load callbacks swap the cursor, getCount, getItem and
 * getItemId read it at a position, and getView recycles row views, tagging each with a Row that
 * pairs its view type with an item adapter made by the subclass. The weak set of row views lets
 * destroyLoader find those item adapters again and release them. The cursor and its _ID column
 * index are the shared state; swapCursor changes both together.
 */
package com.velnenor.androidapp.common.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnenor.androidapp.common.view.ViewHolder;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * List adapter that shows the rows of a cursor loaded by a support {@link Loader}.
 * <p>
 * Each row of the cursor is turned into an item with {@link #fromCursor(Cursor)}. Row views are
 * made with {@link #newView(Context, LayoutInflater, int)} and each one gets its own
 * {@link ItemAdapter} from {@link #newItemAdapter(Context, View, int)}, which fills the view
 * whenever it shows a row.
 * </p>
 * <p>
 * The owner starts the loading with {@link #initLoader()} and stops it with
 * {@link #destroyLoader()}. The loader owns the cursor and closes it; the adapter only reads it.
 * The loader id is derived from the adapter class, so adapters of different classes can share
 * one {@link LoaderManager}.
 * </p>
 *
 * @param <T> the item made from one cursor row
 */
public abstract class SupportDataListAdapter<T> extends BaseAdapter
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key of the {@link Row} kept in the {@link ViewHolder} of each row view.
     */
    private static final String ROW_KEY = SupportDataListAdapter.class.getName();

    private final Context mContext;

    private final LoaderManager mLoaderManager;

    private final LayoutInflater mInflater;

    private final int mLoaderId;

    /**
     * Row views that have an item adapter of this adapter, so the item adapters can be released.
     * Held weakly: rows that are never recycled, such as headers, are made anew each time they
     * come into view, and the list drops the old ones.
     */
    private final Set<View> mRowViews =
            Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * The cursor being shown; null before the first load and after a reset, and never closed by
     * this class.
     */
    private Cursor mCursor;

    /**
     * Column of _ID in mCursor, or -1 when there is no cursor or the cursor lacks that column;
     * swapCursor keeps it in step with mCursor.
     */
    private int mIdColumn = -1;

    /**
     * Creates the adapter.
     *
     * @param context the context used to inflate the rows, passed on to the loader and the items
     * @param loaderManager the loader manager that runs the loader
     */
    public SupportDataListAdapter(Context context, LoaderManager loaderManager) {
        mContext = context;
        mLoaderManager = loaderManager;
        mInflater = LayoutInflater.from(context);
        // Taken from the runtime subclass, so all instances of one subclass share one loader slot
        // in a manager.
        mLoaderId = getClass().getName().hashCode();
    }

    /**
     * Starts the loader, or reconnects to it if it already exists. Its last cursor, if any, is
     * shown again.
     */
    public void initLoader() {
        mLoaderManager.initLoader(mLoaderId, null, this);
    }

    /**
     * Destroys the loader; the list becomes empty and the item adapters are released.
     */
    public void destroyLoader() {
        mLoaderManager.destroyLoader(mLoaderId);
        // The loader reset has already dropped the cursor, so no row is bound any more.
        for (View view : mRowViews) {
            // A view whose Row was already cleared is skipped; removing the tag makes getView
            // build a fresh Row and item adapter if that view is shown again.
            Row<T> row = ViewHolder.get(view, ROW_KEY);
            if (row != null) {
                row.item.release();
                ViewHolder.set(view, ROW_KEY, null);
            }
        }
        // Later calls to getView after a new initLoader record the row views they hand out afresh.
        mRowViews.clear();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return onCreateLoader(mContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Called before the loader closes the cursor, so it is dropped while still open.
        swapCursor(null);
    }

    private void swapCursor(Cursor cursor) {
        mCursor = cursor;
        // The index is looked up once per cursor so getItemId does not search by column name for
        // every row; getColumnIndex gives -1 when _ID is missing.
        mIdColumn = cursor != null ? cursor.getColumnIndex(BaseColumns._ID) : -1;
        // A new cursor, even an empty one, is a change the list redraws from; a null cursor
        // invalidates, telling the list its data is gone until another cursor arrives.
        if (cursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    @Override
    public int getCount() {
        // A cursor that was closed before the reset reached this adapter counts as empty, so the
        // list is not sized from a closed cursor.
        if (mCursor == null || mCursor.isClosed()) {
            return 0;
        }
        return mCursor.getCount();
    }

    /**
     * Returns the item of the given row.
     *
     * @param position the row
     * @return the item made by {@link #fromCursor(Cursor)}, or null if there is no such row
     */
    @Override
    public T getItem(int position) {
        // moveToPosition fails outside 0 to count - 1, so position 5 of a 5-row cursor gives null.
        // Each call moves the one shared cursor, so fromCursor must read the row at once and not
        // keep the cursor.
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position)) {
            return null;
        }
        return fromCursor(mCursor);
    }

    /**
     * Returns the {@link BaseColumns#_ID} of the row, or the position if the cursor has no such
     * column.
     */
    @Override
    public long getItemId(int position) {
        // Example: with no _ID column, mIdColumn is -1 and row 3 gets id 3, so ids follow
        // positions and change when rows shift.
        if (mIdColumn >= 0 && mCursor != null && !mCursor.isClosed()
                && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mIdColumn);
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The item is built just to pick its type, with 0 for a missing row; getView therefore
        // runs fromCursor twice for each row it shows.
        T data = getItem(position);
        return data != null ? getItemViewType(data) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T data = getItem(position);
        int type = getItemViewType(position);

        View view = convertView;
        // The Row tag links a recycled view to the item adapter made for it; a new view, or one
        // whose tag was cleared, has none.
        Row<T> row = view != null ? ViewHolder.<Row<T>>get(view, ROW_KEY) : null;
        // A view from another list or of another type can not be filled by its item adapter.
        if (row == null || row.type != type) {
            // Only a view whose Row has another type is thrown away and inflated anew; a view with
            // no Row keeps its layout and just gets a new item adapter.
            if (row != null) {
                view = null;
            }
            if (view == null) {
                view = newView(mContext, mInflater, type);
            }
            // The item adapter receives the finished view, and the view is recorded so
            // destroyLoader can later release this adapter.
            row = new Row<T>(type, newItemAdapter(mContext, view, type));
            ViewHolder.set(view, ROW_KEY, row);
            mRowViews.add(view);
        }

        // When the row can not be read, as when the cursor closed between getCount and getView,
        // the view is returned unfilled and keeps what it showed before.
        if (data != null) {
            update(mContext, row.item, position, data);
        }
        return view;
    }

    /**
     * Fills a row view with its item. The default passes the item to the item adapter.
     *
     * @param context the context given to the constructor
     * @param itemAdapter the item adapter of the row view
     * @param position the row
     * @param data the item of the row
     */
    protected void update(Context context, ItemAdapter<T> itemAdapter, int position, T data) {
        // Subclasses can override this to use the position, for example to style rows differently,
        // before or instead of passing the item on.
        itemAdapter.update(context, data);
    }

    /**
     * Returns the view type of an item; it must be less than {@link #getViewTypeCount()}, or
     * negative for rows whose views are not recycled. The default is 0.
     *
     * @param data the item
     * @return the view type
     */
    protected int getItemViewType(T data) {
        // The result also decides which recycled views getView will reuse for the item.
        return 0;
    }

    /**
     * Makes an item from the current row of the cursor.
     *
     * @param cursor the cursor, moved to the row
     * @return the item
     */
    protected abstract T fromCursor(Cursor cursor);

    /**
     * Inflates a new row view.
     *
     * @param context the context given to the constructor
     * @param inflater the inflater to use
     * @param type the view type of the row, see {@link #getItemViewType(Object)}
     * @return the new view
     */
    protected abstract View newView(Context context, LayoutInflater inflater, int type);

    /**
     * Creates the item adapter that fills a row view.
     *
     * @param context the context given to the constructor
     * @param view the row view made by {@link #newView(Context, LayoutInflater, int)}
     * @param type the view type of the row
     * @return the item adapter of the view
     */
    protected abstract ItemAdapter<T> newItemAdapter(Context context, View view, int type);

    /**
     * Creates the loader that provides the cursor.
     *
     * @param context the context given to the constructor
     * @return the new loader
     */
    protected abstract Loader<Cursor> onCreateLoader(Context context);

    /**
     * The item adapter of a row view with the view type it was made for.
     */
    private static final class Row<T> {
        /**
         * Stored so getView can tell whether a recycled view suits the type of the row it must
         * show.
         */
        private final int type;
        private final ItemAdapter<T> item;

        Row(int type, ItemAdapter<T> item) {
            this.type = type;
            this.item = item;
        }
    }
}
