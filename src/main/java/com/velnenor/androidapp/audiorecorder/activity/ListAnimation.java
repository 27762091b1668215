/*
 * Shifts a list's bottom edge as a footer shows or hides, by rewriting the list's margin layout
 * params: appearing sets the bottom margin from a dimension resource, disappearing clears it.
 */
package com.velnenor.androidapp.audiorecorder.activity;

import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Standard implementation of how the list be animated when the footer appears/disappears.
 */
public class ListAnimation implements FooterAnimation {
    @Override
    public void onFooterAppear(View list) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
        // This also zeroes the left, top and right margins.
        params.setMargins(0, 0, 0, (int) list.getContext().getResources().getDimension(R.dimen.player_shadow_height_inverse));
        // Setting the params again makes the list lay out with the new margin.
        list.setLayoutParams(params);
    }

    @Override
    public void onFooterDisappear(View list) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        list.setLayoutParams(params);
    }
}
