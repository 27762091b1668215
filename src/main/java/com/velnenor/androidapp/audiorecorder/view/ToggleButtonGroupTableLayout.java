/*
 * A table layout that makes radio buttons spread across several table rows act as one
 * single-choice group. As each row is added, its radio buttons get this layout as their click
 * listener, and a button already checked becomes the active one. A click unchecks the previous
 * active button, checks the clicked one and reports it to the listener, while the silent variants
 * do the same without reporting. The whole group state is the single mActiveButton field.
 */
package com.velnenor.androidapp.audiorecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {

    private OnCheckedChangeListener mListener;
    /**
     * The one button treated as checked, or null before any is checked.
     */
    private RadioButton mActiveButton;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioButton button);
    }

    public ToggleButtonGroupTableLayout(Context context) {
        super(context);
    }

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        checkItem(v);
    }

    /**
     * Set the specified radio button as checked without triggering the checked change listener.
     * @param id the ID of the radio button to set as checked.
     */
    public void checkItemSilently(int id) {
        // The id must belong to a RadioButton in this layout's hierarchy, or the cast or the later
        // setChecked call fails.
        checkItemSilently((RadioButton) findViewById(id));
    }

    /**
     * Set the given view as checked without triggering the checked change listener.
     * @param v the {@link View} to set as checked.
     */
    public void checkItemSilently(View v) {
        RadioButton button = (RadioButton) v;

        if (mActiveButton != null) {
            mActiveButton.setChecked(false);
        }

        // Checking the already active button unchecks and then rechecks it, so it ends up checked.
        button.setChecked(true);
        mActiveButton = button;
    }

    private void checkItem(View v) {
        RadioButton button = (RadioButton) v;
        checkItemSilently(v);

        // The listener is told even when the clicked button was already the active one.
        if (mListener != null) {
            mListener.onCheckedChanged(button);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // Every direct child must be a TableRow or the cast throws, and only buttons already in
        // the row at this point get the click listener.
        setChildrenOnClickListener((TableRow) child);
    }

    private void setChildrenOnClickListener(TableRow tableRow) {
        int childCount = tableRow.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = tableRow.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) child;
                // When several buttons start checked, the last one scanned becomes active.
                if (radioButton.isChecked()) {
                    mActiveButton = radioButton;
                }

                radioButton.setOnClickListener(this);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        // Returns -1 when no button is active.
        return mActiveButton != null ? mActiveButton.getId() : -1;
    }
}
