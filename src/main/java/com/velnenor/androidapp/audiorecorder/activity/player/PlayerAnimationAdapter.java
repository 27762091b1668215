package com.velnenor.androidapp.audiorecorder.activity.player;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;

/**
 * Animates the Player which is displayed above the common footer.
 */
public class PlayerAnimationAdapter {
    private View mPlayerView;

    private boolean mIsDisplayed;

    /**
     * Constructs the PlayerAnimationAdapter that displays the player.
     */
    public PlayerAnimationAdapter(View rootView) {
        mPlayerView = rootView;
        // Initial state follows the model: displayed when an entry is already loaded, so the first
        // display() or hide() matches what is on screen.
        mIsDisplayed = (AuReApp.getModel().getPlayerModel().getPlayerInfo().getEntry() != null);
    }

    /**
     * Displays the player above the common footer.
     */
    public void display() {
        // The flag makes repeated calls no-ops, so visibility is only touched on a real
        // transition.
        if (!mIsDisplayed) {
            PlayerAnimation footerAnimation = new PlayerAnimation();
            footerAnimation.onFooterAppear(mPlayerView);
            mIsDisplayed = true;
        }
    }

    /**
     * Hides the player from view, above the common footer.
     */
    public void hide() {
        if (mIsDisplayed) {
            PlayerAnimation footerAnimation = new PlayerAnimation();
            footerAnimation.onFooterDisappear(mPlayerView);
            mIsDisplayed = false;
        }
    }

    /**
     * Clears leaked references
     */
    public void onDestroy() {
        // After this, display() or hide() on a state change would dereference null.
        mPlayerView = null;
    }
}
