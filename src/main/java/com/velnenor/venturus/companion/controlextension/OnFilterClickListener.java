package com.velnenor.venturus.companion.controlextension;

import android.view.View;

/**
 * Callback for the clicks a {@link ControlExtensionManaged} lets through its click filter: clicks
 * that come within the control's click delay of an earlier one are dropped.
 */
public interface OnFilterClickListener {

    /**
     * Called for a click that passed the filter.
     *
     * @param view The clicked view.
     */
    void onFilterClick(View view);
}
