/*
 * Holds a row's TextView so LanguageListAdapter can reach it through the row tag without another
 * lookup.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.support.annotation.NonNull;
import android.widget.TextView;

public class LanguageListViewHolder {
    public final TextView label;

    public LanguageListViewHolder(@NonNull TextView view) {
        label = view;
    }
}
