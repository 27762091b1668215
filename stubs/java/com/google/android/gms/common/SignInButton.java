/*
 * Stand-in for com.google.android.gms.common.SignInButton of play-services-base, which is not
 * served here (only -basement and -tasks are): the "Sign in with Google" button, inflated from
 * layouts. Here it is a plain Button whose text and colours follow setStyle.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Google sign-in button.
 */
public class SignInButton extends Button {

    /** Size that shows the full "Sign in with Google" text. */
    public static final int SIZE_WIDE = 1;

    /** Dark colour scheme: white text on blue. */
    public static final int COLOR_DARK = 0;

    private static final int GOOGLE_BLUE = 0xFF4285F4;

    /**
     * @param context the context.
     */
    public SignInButton(Context context) {
        this(context, null);
    }

    /**
     * Constructor used when inflating from a layout.
     *
     * @param context the context.
     * @param attrs the layout attributes.
     */
    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    /**
     * @param context the context.
     * @param attrs the layout attributes.
     * @param defStyleAttr the default style attribute.
     */
    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStyle(SIZE_WIDE, COLOR_DARK);
    }

    /**
     * Sets the size and colour scheme of the button.
     *
     * @param buttonSize {@link #SIZE_WIDE} for the full text, any other size for "Sign in".
     * @param colorScheme {@link #COLOR_DARK} for white on blue, any other for dark grey on
     *                    white.
     */
    public void setStyle(int buttonSize, int colorScheme) {
        // Unlike the library's button, no Google logo is drawn. The icon-only size still shows the
        // "Sign in" text.
        setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : "Sign in");
        if (colorScheme == COLOR_DARK) {
            setBackgroundColor(GOOGLE_BLUE);
            setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.WHITE);
            setTextColor(Color.DKGRAY);
        }
    }
}
