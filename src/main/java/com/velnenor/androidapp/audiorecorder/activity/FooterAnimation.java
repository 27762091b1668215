package com.velnenor.androidapp.audiorecorder.activity;

import android.view.View;

/**
 * The interface that controls how the List be animated when the footer appears/disappears.
 */
public interface FooterAnimation {
    /**
     * The method that will be called when the app wants to appear the footer.
     *
     * @param list The list that will be moved.
     */
    void onFooterAppear(View list);

    /**
     * The method that will be called when the app wants to disappear the footer.
     *
     * @param list The list that will be moved.
     */
    void onFooterDisappear(View list);
}
