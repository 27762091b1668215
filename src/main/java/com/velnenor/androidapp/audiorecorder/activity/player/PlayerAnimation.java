package com.velnenor.androidapp.audiorecorder.activity.player;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.FooterAnimation;

/**
 * Shows and hides the footer view by toggling its visibility.
 */
public class PlayerAnimation implements FooterAnimation {

    @Override
    public void onFooterAppear(View senderView) {
        // Appearing and disappearing are instant visibility changes; no animation runs.
        senderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFooterDisappear(View recipientView) {
        // GONE rather than INVISIBLE, so the player takes no layout space when hidden.
        recipientView.setVisibility(View.GONE);
    }

}
