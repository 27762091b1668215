package com.velnenor.androidapp.common.view.list;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

/**
 * Sits between the list and the user's MultiChoiceModeListener. It forwards every callback and
 * tracks checked positions only while its own ActionMode is alive.
 */
public class MultiChoiceHandler implements AbsListView.MultiChoiceModeListener {
    private final ListView mView;

    private int mChoiceMode;
    private AbsListView.MultiChoiceModeListener mListener;

    private ActionMode mChoiceActionMode;
    private final SparseBooleanArray mCheckStates;

    public MultiChoiceHandler(ListView view) {
        mView = view;
        mChoiceMode = ListView.CHOICE_MODE_NONE;
        mCheckStates = new SparseBooleanArray();
    }

    /**
     * Defines the choice behavior for the ListView. By default, Lists do not have any choice behavior
     * ({@link ListView#CHOICE_MODE_NONE}). With {@link ListView#CHOICE_MODE_MULTIPLE_MODAL}, a long
     * press starts the {@link android.view.ActionMode} of the listener set by
     * {@link #setMultiChoiceModeListener(android.widget.AbsListView.MultiChoiceModeListener)}.
     * @param choiceMode One of {@link ListView#CHOICE_MODE_NONE}, {@link ListView#CHOICE_MODE_SINGLE}, or
     *            {@link ListView#CHOICE_MODE_MULTIPLE} or {@link ListView#CHOICE_MODE_MULTIPLE_MODAL}
     */
    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
            // Long press is what starts the action mode, so it is enabled only in the modal mode.
            mView.setIsLongpressEnabled(true);
        } else {
            mView.setIsLongpressEnabled(false);
        }
    }

    /**
     * Sets choice mode to the listener.
     * @param listener the listener to report changes to
     */
    public void setMultiChoiceModeListener(AbsListView.MultiChoiceModeListener listener) {
        mListener = listener;
    }

    /**
     * Returns a SparseBooleanArray that is mapping the position of the items to their selected
     * state.
     * Note that null can not be returned, and that the returned collection should not be modified.
     * @return the collection of checked items in the list
     */
    public SparseBooleanArray getCheckedItemPositions() {
        // Returns the live array, not a copy. It holds only checked positions, because unchecking
        // deletes the key.
        return mCheckStates;
    }

    /**
     * Sets the checked state of the specified position.
     * @param position Index of the item whose checked state is to be checked.
     * @param value The new checked state for the item.
     */
    public void setItemChecked(int position, boolean value) {
        // Calls are ignored when no action mode is running, so nothing can be checked before a
        // long press.
        if (isMultiChoiceActive()) {
            if (value) {
                mCheckStates.put(position, true);
            } else {
                mCheckStates.delete(position);
            }
            // The position is also passed as the id argument.
            onItemCheckedStateChanged(mChoiceActionMode, position, position, value);
            // Forces a relayout so the item views reflect the new check state.
            mView.setDataChanged();
            mView.requestLayout();
        }
    }

    /**
     * Returns the checked state of the specified position.
     * The result is only valid while multi choice mode is active.
     * @param position Index of item from which the checked state is queried.
     * @return true if the item is checked, false otherwise
     * @see ListView#CHOICE_MODE_MULTIPLE_MODAL
     */
    public boolean isItemChecked(int position) {
        if (isMultiChoiceActive()) {
            return mCheckStates.get(position, false);
        }
        return false;
    }

    /**
     * Returns the number of items currently selected.
     * @return The number of currently selected items
     */
    public int getCheckedItemCount() {
        if (isMultiChoiceActive()) {
            return mCheckStates.size();
        }
        return 0;
    }

    /**
     * Clears all choices.
     */
    public void clearChoices() {
        // Triggers no callback and no relayout. Callers that need a redraw must request one
        // themselves.
        mCheckStates.clear();
    }

    /**
     * Performs item click.
     * UI should call this method on click event.
     *
     * @param view selected item view.
     * @param index index of the item.
     * @param id id of the item.
     * @return true if item click is consumed.
     */
    public boolean performItemClick(View view, int index, long id) {
        boolean handled = false;
        if (isMultiChoiceActive()) {
            handled = true;
            // A click toggles the item; unchecking the last item ends the action mode through
            // onItemCheckedStateChanged.
            setItemChecked(index, !mCheckStates.get(index, false));
        }
        return handled;
    }

    /**
     * Call on long press event.
     * @param view selected item view.
     * @param index index of the item.
     * @param id id of the item.
     */
    public void onLongPress(View view, int index, long id) {
        // Without a listener, no action mode starts. If startActionMode returns null, the mode
        // stays inactive and the following setItemChecked does nothing.
        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE_MODAL && mListener != null) {
            mChoiceActionMode = mView.startActionMode(this);
            setItemChecked(index, true);
        }
    }

    /**
     * Whether multi choice state is active or not.
     *
     * @return true if multi choice is active.
     */
    public boolean isMultiChoiceActive() {
        return mChoiceActionMode != null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean res = mListener.onCreateActionMode(mode, menu);
        if (res) {
            // Long press is switched off while the mode runs, and onDestroyActionMode switches it
            // back on.
            mView.setIsLongpressEnabled(false);
        }
        return res;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return mListener.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return mListener.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mListener.onDestroyActionMode(mode);
        // The mode reference is cleared first so isMultiChoiceActive is false while the checks are
        // cleared and the list is relaid out.
        mChoiceActionMode = null;
        clearChoices();
        mView.setDataChanged();
        mView.requestLayout();
        mView.setIsLongpressEnabled(true);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mListener.onItemCheckedStateChanged(mode, position, id, checked);
        // Unchecking the last item finishes the mode, which leads to onDestroyActionMode.
        if (getCheckedItemCount() == 0) {
            mode.finish();
        }
    }
}
