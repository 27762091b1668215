/*
 * Keeps the list view's children in step with the adapter for a range of positions, recycling
 * views that leave the range. layout() and computeScroll() both detach the children outside the
 * range into a reuse pool, then create each missing position through the adapter, passing a pooled
 * view of the same view type when there is one. Each child's position, type and id are stored in
 * its ListView.LayoutParams, which the lookup methods read back. The data-changed and
 * adapter-changed flags, set by setAdapter, by the setters and by the adapter observer, are
 * consumed by the next layout() call.
 */
package com.velnenor.androidapp.common.view.list;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Class responsible for retrieve the items of a list.
 * It is responsible for cache the items and retrieve it from the {@link ListAdapter}.
 */
public class ListCache {

    private final ListView mView;

    private ListAdapter mAdapter;

    private boolean mDataChanged;

    private boolean mAdapterChanged;

    private final MyDataSetObserver mDataObserver;

    /**
     * Detached children kept for reuse as convert views; emptied when the adapter changes.
     */
    private final ArrayList<View> mRemoved;

    public ListCache(ListView parent) {
        mView = parent;
        mDataObserver = new MyDataSetObserver();
        mRemoved = new ArrayList<View>();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        // Both flags make the next layout() discard every child and the whole reuse pool, so views
        // made for the old adapter are not reused.
        mAdapter.registerDataSetObserver(mDataObserver);
        mAdapterChanged = true;
        mDataChanged = true;
        mView.requestLayout();
    }

    public int getCount() {
        if (mAdapter != null) {
            return mAdapter.getCount();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (mAdapter != null) {
            return mAdapter.getItem(position);
        }
        return null;
    }

    public long getItemId(int position) {
        if (mAdapter != null) {
            return mAdapter.getItemId(position);
        }
        return 0;
    }

    public boolean isEmpty() {
        if (mAdapter != null) {
            return mAdapter.isEmpty();
        }
        return true;
    }

    public void setDataChanged() {
        mDataChanged = true;
    }

    public void setAdapterChanged() {
        mAdapterChanged = true;
    }

    public boolean isDataChanged() {
        return mDataChanged;
    }

    private void retrieveItem(ListView.LayoutParams param, int position, boolean isInLayout) {
        // Verify if the current view is in the stack(removed)
        int viewType = mAdapter.getItemViewType(position);
        View itemView = null;
        // Keeps the last pooled view of the needed type, but stops early at one that last showed
        // this same position.
        for (View cachedView : mRemoved) {
            if (getType(cachedView) == viewType) {
                itemView = cachedView;
                if (getPosition(cachedView) == position) {
                    break;
                }
            }
        }
        if (itemView != null) {
            // If the item was retrieved from the stack, remove it from the stack
            mRemoved.remove(itemView);
        }

        // Setup the layout param for the lists (necessary to recycle)
        param.id = mAdapter.getItemId(position);
        param.type = viewType;
        param.position = position;
        // The chosen view, or null when none matched, is handed to the adapter as the convert
        // view.
        itemView = mAdapter.getView(position, itemView, mView);

        // During a layout pass the child is added without requesting another layout and is
        // measured and laid out at once. Outside a layout pass, addView is used.
        if (isInLayout) {
            mView.addViewInLayout(itemView, param, true);
            mView.measureChild(itemView);
            mView.layoutChild(itemView);
        } else {
            mView.addView(itemView, param);
        }
    }

    public void layout(int firstPostion, int lastPosition) {
        if (mDataChanged) {
            mDataChanged = false;
            // Changed data drops every child, so all positions in the range are rebuilt from the
            // adapter.
            removeItens(true);
        } else {
            removeItens(firstPostion, lastPosition, true);
        }
        if (mAdapterChanged) {
            mAdapterChanged = false;
            // The pool is cleared after the removal above, so the children just detached are not
            // reused either.
            mRemoved.clear();
        }
        for (int position = firstPostion; position <= lastPosition; position++) {
            if (!containsItem(position)) {
                ListView.LayoutParams param = getLayoutParam();
                retrieveItem(param, position, true);
            }
        }
    }

    /**
     * Called while scrolling. It uses the non-layout add and remove calls and leaves the change
     * flags untouched.
     */
    public void computeScroll(int firstPostion, int lastPosition) {
        removeItens(firstPostion, lastPosition, false);
        for (int position = firstPostion; position <= lastPosition; position++) {
            if (!containsItem(position)) {
                ListView.LayoutParams param = getLayoutParam();
                retrieveItem(param, position, false);
            }
        }
    }

    private boolean containsItem(int position) {
        return getView(position) != null;
    }

    /**
     * Linear scan of the children by stored position. It returns null when that position is not
     * attached.
     */
    public View getView(int position) {
        for (int i = 0; i < mView.getChildCount(); i++) {
            View child = mView.getChildAt(i);
            if (getPosition(child) == position) {
                return child;
            }
        }
        return null;
    }

    private void removeItens(int firstPostion, int lastPosition, boolean isInLayout) {
        // Iterates backwards so that removing a child does not shift the indices still to be
        // visited.
        for (int i = mView.getChildCount() - 1; i >= 0; i--) {
            View child = mView.getChildAt(i);
            int childPosition = getPosition(child);
            if (childPosition < firstPostion || childPosition > lastPosition) {
                // A running animation is cancelled and detached before the view goes into the
                // pool.
                Animation anim = child.getAnimation();
                if (anim != null) {
                    child.setAnimation(null);
                    anim.cancel();
                }
                if (isInLayout) {
                    mView.removeViewInLayout(child);
                } else {
                    mView.removeView(child);
                }
                mRemoved.add(child);
            }
        }
    }

    private void removeItens(boolean isInLayout) {
        for (int i = mView.getChildCount() - 1; i >= 0; i--) {
            View child = mView.getChildAt(i);
            Animation anim = child.getAnimation();
            if (anim != null) {
                child.setAnimation(null);
                anim.cancel();
            }
            if (isInLayout) {
                mView.removeViewInLayout(child);
            } else {
                mView.removeView(child);
            }
            mRemoved.add(child);
        }
    }

    /**
     * Assumes the child was added by retrieveItem, which gives it ListView.LayoutParams.
     */
    public int getType(View view) {
        ListView.LayoutParams layoutParam = (ListView.LayoutParams)view.getLayoutParams();
        return layoutParam.type;
    }

    public int getPosition(View view) {
        ListView.LayoutParams layoutParam = (ListView.LayoutParams)view.getLayoutParams();
        return layoutParam.position;
    }

    public long getId(View view) {
        ListView.LayoutParams layoutParam = (ListView.LayoutParams)view.getLayoutParams();
        return layoutParam.id;
    }

    private ListView.LayoutParams getLayoutParam() {
        // A new params object for each item, since each child keeps its own position, type and id
        // in it.
        return new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT,
                Gravity.NO_GRAVITY, Gravity.NO_GRAVITY, Gravity.CENTER);
    }

    /**
     * Either adapter notification marks the data as changed and requests layout, so the next pass
     * rebuilds every child.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            mView.requestLayout();
            setDataChanged();
        }

        @Override
        public void onInvalidated() {
            mView.requestLayout();
            setDataChanged();
        }
    }
}
