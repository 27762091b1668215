/*
 * Shows text on the phone and mirrors its state and input to a watch, using the same pattern as
 * WatchImageView. When the size changes, the view stores its bounds. Watch touches arrive as
 * MotionEvents from WatchViewManager.onTouchEvent, are converted back to ControlTouchEvents, and
 * are acted on only inside those bounds. Each overridden text, background, visibility, alpha,
 * position, size or rotation setter applies its change and then calls the single
 * OnViewChangeListener. setWatchViewManager registers the view weakly with a manager.
 */
package com.velnenor.venturus.companion.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.venturus.companion.view.WatchViewManager.OnControlTouchEventListener;
import com.velnenor.venturus.companion.view.WatchViewManager.OnViewChangeListener;
import com.velnenor.venturus.companion.view.WatchViewManager.WatchViewManagerInterface;

@SuppressLint("ClickableViewAccessibility")
public class WatchTextView extends TextView implements WatchViewManagerInterface {

    /**
     * Not handed to TextView, so the framework's own click path never calls it; only a watch event
     * with action 2 inside mViewRect does.
     */
    private OnClickListener mOnClickListener;
    private OnLongClickListener mOnLongClickListener;
    private OnControlTouchEventListener mControlTouchEventListener;
    /**
     * Null until the first onSizeChanged; until then, watch events that convert are reported
     * consumed but dispatch nothing.
     */
    private Rect mViewRect = null;
    /**
     * One listener at a time; setting a new one replaces the old, and null stops notifications.
     */
    private OnViewChangeListener mOnViewChangeListener;

    public WatchTextView(Context context) {
        super(context);
    }

    public WatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers a callback that receives the watch touch events landing in this view.
     */
    public void setOnControlTouchEventListener(OnControlTouchEventListener listener) {
        this.mControlTouchEventListener = listener;
    }

    @Override
    public void setOnViewChangeListener(OnViewChangeListener mOnViewChangeListener) {
        this.mOnViewChangeListener = mOnViewChangeListener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mOnClickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.mOnLongClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true unless the fallback runs, so an enabled, non-GONE view reports watch events
        // consumed even outside its rect.
        boolean consumed = true;
        final ControlTouchEvent controlTouchEvent = WatchViewUtils.convertMotionEventToControlTouchEvent(event);
        // The fallback to TextView's handling covers disabled views, GONE views and MotionEvents
        // that do not convert; INVISIBLE views still react.
        if (!isEnabled() || getVisibility() == View.GONE || controlTouchEvent == null) {
            consumed = super.onTouchEvent(event);
        } else if (mViewRect != null && mViewRect.contains(controlTouchEvent.getX(), controlTouchEvent.getY())) {
            // Forward the watch touch event to the listener
            if (mControlTouchEventListener != null) {
                // Runs for any action inside the rect, and always before the click or long-click
                // callback for the same event.
                mControlTouchEventListener.onTouch(controlTouchEvent);
            }

            // Action 2 fires the click and action 1 the long click; because of the else, one event
            // never fires both.
            if (mOnClickListener != null && controlTouchEvent.getAction() == 2) {
                mOnClickListener.onClick(this);
            } else if (mOnLongClickListener != null && controlTouchEvent.getAction() == 1) {
                mOnLongClickListener.onLongClick(this);
            }
        }
        return consumed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int left = WatchViewUtils.getRelativeLeft(this);
        final int top = WatchViewUtils.getRelativeTop(this);

        // Rect.contains excludes the right and bottom edges: left 0, top 40, w 100, h 20 give
        // Rect(0, 40, 100, 60), containing (99, 59) but not (100, 40). A move without a size
        // change does not rebuild it.
        mViewRect = new Rect(left, top, w + left, h + top);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's other setText overloads can funnel into this one, so plain
        // setText(CharSequence) calls notify too; the null check matters because TextView's
        // constructor can set text before any listener exists.
        super.setText(text, type);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setTextColor(int color) {
        // The int overload can delegate to the ColorStateList one, which is also overridden, so
        // one call may notify twice.
        super.setTextColor(color);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setTextAlignment(int textAlignment) {
        super.setTextAlignment(textAlignment);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // A style resource can change colour, size and typeface together; the listener gets one
        // call from this method for all of them.
        super.setTextAppearance(context, resid);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setTextSize(float size) {
        // The one-argument form can forward to setTextSize(int, float), so the listener may be
        // called twice for one change.
        super.setTextSize(size);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        // Notifying after super lets the listener see the new background; background setters can
        // call one another, so repeats are possible.
        super.setBackground(background);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(minHeight);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(minWidth);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setRotationX(float rotationX) {
        super.setRotationX(rotationX);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setRotationY(float rotationY) {
        super.setRotationY(rotationY);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setWatchViewManager(WatchViewManager watchViewManager) {
        // Adds a weak entry with no duplicate check, so registering twice leaves two entries;
        // passing null throws NullPointerException.
        watchViewManager.addView(this);
    }

    @Override
    public void setWatchViewManager(WatchViewManager watchViewManager, OnViewChangeListener onViewChangeListener) {
        // Registers first and then sets the listener, replacing any earlier one.
        setWatchViewManager(watchViewManager);
        setOnViewChangeListener(onViewChangeListener);
    }


}
