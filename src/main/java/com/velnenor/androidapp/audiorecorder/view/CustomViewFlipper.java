/*
 * Switches a flipper's visible child with a fade, loading fresh in and out animations from the
 * platform resources only when the requested child differs from the one shown.
 */
package com.velnenor.androidapp.audiorecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that fades from one child to another when told which child to show.
 * <p>
 * The recorder screen uses it for the bar under the record button: the mode and quality buttons,
 * the recording details, or the bar shown after a recording is saved.
 */
public class CustomViewFlipper extends ViewFlipper {

    /**
     * Both constructors only pass through, so the flipper works from code or from layout XML.
     */
    public CustomViewFlipper(Context context) {
        super(context);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the child at the given index with a fade. Showing the child already displayed does
     * nothing, so callers may set the same child on every update without restarting the fade.
     *
     * @param context The context to load the animations with.
     * @param index   The index of the child to show, in layout order.
     */
    public void setViewFlipperChild(Context context, int index) {
        // Without this guard a repeated request for the current child would replace the animations
        // on every update, even though the shown child stays the same.
        if (getDisplayedChild() != index) {
            // The animations are set just before the switch, so they stay on the flipper and also
            // apply to any later child change made through the plain ViewFlipper methods.
            setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
            setDisplayedChild(index);
        }
    }
}
