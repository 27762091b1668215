package com.velnenor.androidapp.common.view.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.velnenor.androidapp.common.view.scroll.LayerView;
import com.velnenor.androidapp.common.view.scroll.ScrollView;

/**
 * Lay out child views on a set of predefined layouts.
 * Switch layout by calling {@link #setLayoutType(LayoutType, int, boolean)}.
 * <p>
 * Each child contains a {@link ListView.LayoutParams} object.
 * It has additional variables: a long value, which can be used as an id,
 * the position of the item, and an int value which represents the item type.
 * Use {@link #setAdapter(ListAdapter)} to set data adapter.
 * </p>
 * <p>
 * To add or remove items on ListView, call {@link #setDataChanged()} before calling
 * the adapter's notifyDataSetChanged().
 * </p>
 */
public class ListView extends ScrollView {
    /**
     * The type of Layout.
     */
    public enum LayoutType {
        /**
         * SavedState stores the layout type with writeSerializable, which records the enum
         * constant by name, so renaming a constant breaks restoring state saved under the old
         * name.
         */
        Wave, Grid, Page, Stack
    }

    /**
     * Interface definition for a callback to be invoked when an item in this ListView has been clicked.
     */
    public interface OnItemClickListener {
        /**
         * Called when an item in the ListView has been clicked.
         *
         * @param parent the parent of the clicked child.
         * @param view the view of the clicked item.
         * @param position the position of the clicked item within the parent.
         * @param id id of the clicked item.
         */
        public void onItemClick(ListView parent, View view, int position, long id);
    }

    /**
     * Interface definition for a callback to be invoked when the scroll state changes.
     */
    public interface OnScrollListener {
        /**
         * Reported through notifyScrollStateChanged, which is a no-op while no OnScrollListener is
         * set.
         */
        public enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING, SCROLL_STATE_ZOOM
        }

        /**
         * Called when the scroll state changes.
         *
         * @param view the ListView whose scroll state is being reported.
         * @param scrollState the current scroll state.
         *            One of {@link ScrollState#SCROLL_STATE_IDLE},
         *            {@link ScrollState#SCROLL_STATE_TOUCH_SCROLL}, {@link ScrollState#SCROLL_STATE_FLING}
         *            or {@link ScrollState#SCROLL_STATE_ZOOM}.
         */
        public void onScrollStateChanged(View view, ScrollState scrollState);
    }

    /**
     * Interface definition for callback to be invoked when list layout changes.
     */
    public interface ListLayoutListener {
        /**
         * Called when the list layout changes.
         *
         * @param type new type of layout.
         */
        void onListLayoutChanged(LayoutType type);
    }

    /**
     * Of these modes, only CHOICE_MODE_MULTIPLE_MODAL enables long press and lets a long press
     * start the action mode in MultiChoiceHandler.
     */
    public static final int CHOICE_MODE_NONE = 0;

    public static final int CHOICE_MODE_SINGLE = 1;

    public static final int CHOICE_MODE_MULTIPLE = 2;
    public static final int CHOICE_MODE_MULTIPLE_MODAL = 3;

    /**
     * The state of list and scroll.
     */
    private final ListHandler mListHandler;

    private final MultiChoiceHandler mMultiChoiceHandler;

    private OnItemClickListener mOnItemClickListener;
    private OnScrollListener mOnScrollListener;

    private ListLayoutListener mListLayoutListener;

    /**
     * Instantiates a new ListView.
     * @param context the current context.
     */
    public ListView(Context context) {
        super(context);

        // Both handlers keep a reference to this view, so they are created only after the super
        // constructor has finished.
        mListHandler = new ListHandler(this);
        mMultiChoiceHandler = new MultiChoiceHandler(this);

        // ListHandler receives this ScrollView's scroll events, so it drives layout and selection
        // for every layout type.
        setScrollListener(mListHandler);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mListHandler = new ListHandler(this);
        mMultiChoiceHandler = new MultiChoiceHandler(this);

        setScrollListener(mListHandler);
    }

    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mListHandler = new ListHandler(this);
        mMultiChoiceHandler = new MultiChoiceHandler(this);

        setScrollListener(mListHandler);
    }

    /**
     * Set the data adapter.
     * @param adapter data adapter.
     */
    public void setAdapter(ListAdapter adapter) {
        mListHandler.setAdapter(adapter);
    }

    /**
     * Get the data adapter.
     */
    public ListAdapter getAdapter() {
        return mListHandler.getAdapter();
    }

    /**
     * Set a new layout.
     *
     * @param type layout type.
     * @param pos  selected position.
     * @param isInterpolatorEnabled true if interpolation is enabled.
     */
    public void setLayoutType(LayoutType type, int pos, boolean isInterpolatorEnabled) {
        mListHandler.setLayoutType(type, pos, isInterpolatorEnabled);
    }

    /**
     * Returns current layout type
     */
    public LayoutType getLayoutType() {
        return mListHandler.getLayoutType();
    }

    /**
     * Return the current selected position.
     * @return selected position.
     */
    public int getSelectionPos() {
        return mListHandler.getSelectedPos();
    }

    /**
     * Set click listener.
     * @param listener click listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Set scroll listener.
     * @param listener scroll listener.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Call scroll listener.
     * @param scrollState current scroll state.
     */
    public void notifyScrollStateChanged(OnScrollListener.ScrollState scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, scrollState);
        }
    }

    /**
     * Set list layout listener.
     * @param listener list layout listener.
     */
    public void setListLayoutListener(ListLayoutListener listener) {
        mListLayoutListener = listener;
    }

    /**
     * Notify list layout changes to the listener.
     * @param layout new layout.
     */
    public void notifyListLayoutChanged(final LayoutType layout) {
        // Posted, so the listener runs on a later message rather than during the current layout
        // pass. The listener field is read at run time, so a listener set or cleared in the
        // meantime is the one used.
        post(new Runnable() {
            @Override
            public void run() {
                if (mListLayoutListener != null) {
                    mListLayoutListener.onListLayoutChanged(layout);

                }
            }
        });
    }

    /**
     * The multi-choice handler gets the click first. While its action mode is active, a click only
     * toggles the check state and the item click listener is not called. Returns false only when
     * neither one handles the click.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (mMultiChoiceHandler.performItemClick(view, position, id)) {
            // Play keyclick sound to provide audible feedback when an view is clicked.
            playSoundEffect(SoundEffectConstants.CLICK);
            return true;
        } else if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defines the choice behavior for the ListView. By default, Lists do not have any choice behavior
     * ({@link #CHOICE_MODE_NONE}). With {@link #CHOICE_MODE_MULTIPLE_MODAL}, a long press starts
     * the {@link android.view.ActionMode} of the listener set by
     * {@link #setMultiChoiceModeListener(android.widget.AbsListView.MultiChoiceModeListener)}.
     *
     * @param choiceMode One of {@link #CHOICE_MODE_NONE}, {@link #CHOICE_MODE_SINGLE}, or
     *        {@link #CHOICE_MODE_MULTIPLE} or {@link #CHOICE_MODE_MULTIPLE_MODAL}
     */
    public void setChoiceMode(int choiceMode) {
        mMultiChoiceHandler.setChoiceMode(choiceMode);
    }

    /**
     * Sets choice mode to the listener.
     * @param listener the listener to report changes to
     */
    public void setMultiChoiceModeListener(AbsListView.MultiChoiceModeListener listener) {
        mMultiChoiceHandler.setMultiChoiceModeListener(listener);
    }

    /**
     * Returns a SparseBooleanArray that is mapping the position of the items to their selected
     * state.
     * Note that null can not be returned, and that the returned collection should not be modified.
     * @return the collection of checked items in the list
     */
    public SparseBooleanArray getCheckedItemPositions() {
        return mMultiChoiceHandler.getCheckedItemPositions();
    }

    /**
     * Sets the checked state of the specified position.
     * @param position Index of the item whose checked state is to be checked.
     * @param value The new checked state for the item.
     */
    public void setItemChecked(int position, boolean value) {
        mMultiChoiceHandler.setItemChecked(position, value);
    }

    /**
     * Returns the checked state of the specified position.
     * The result is only valid while multi choice mode is active.
     * @param position Index of item from which the checked state is queried.
     * @return true if the item is checked, false otherwise
     * @see #CHOICE_MODE_MULTIPLE_MODAL
     */
    public boolean isItemChecked(int position) {
        return mMultiChoiceHandler.isItemChecked(position);
    }

    /**
     * Returns the number of items currently selected.
     * @return The number of currently selected items
     */
    public int getCheckedItemCount() {
        return mMultiChoiceHandler.getCheckedItemCount();
    }

    /**
     * Clears all choices.
     */
    public void clearChoices() {
        mMultiChoiceHandler.clearChoices();
    }

    /**
     * The haptic feedback plays on every long press, even when the choice mode ignores it.
     */
    public void onLongPress(View view, int position, long id) {
        // Perform a haptic feedback.
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        mMultiChoiceHandler.onLongPress(view, position, id);
    }

    /**
     * Makes list layout.
     */
    public void setDataChanged() {
        mListHandler.setDataChanged();
    }

    /**
     * Only the selected position and the layout type are saved. Checked items and the action mode
     * are not saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.position = getSelectionPos();
        ss.layoutType = getLayoutType();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Interpolation is off so the restored layout jumps straight to the saved position instead
        // of animating.
        setLayoutType(ss.layoutType, ss.position, false);
    }

    private static class SavedState extends BaseSavedState {

        // Position and layout type
        int position;
        LayoutType layoutType;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: the int position, then
         * the layout type.
         */
        private SavedState(Parcel in) {
            super(in);
            position = in.readInt();
            layoutType = (LayoutType) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            out.writeSerializable(layoutType);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Extended LayerView.LayoutParams.
     * This class contains additional public variables, id, position and type.
     */
    public static class LayoutParams extends LayerView.LayoutParams {
        /**
         * Item id.
         */
        public long id;

        /**
         * Position in the sequence.
         */
        public int position;

        /**
         * Item type.
         */
        public int type;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height, int xpos, int ypos) {
            super(width, height, xpos, ypos);
        }

        public LayoutParams(int width, int height, int xpos, int ypos, int depth) {
            super(width, height, xpos, ypos, depth);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Children added without params get WRAP_CONTENT size at position 0,0.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Any params that are not ListView.LayoutParams fail this check and are converted by
     * generateLayoutParams(ViewGroup.LayoutParams). This guarantees that every child carries the
     * id, position and type fields.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }
}
