/*
 * Shows an image on the phone and mirrors its state and input to a watch. When the size changes,
 * the view records its bounds from the WatchViewUtils offsets. WatchViewManager.onTouchEvent turns
 * each watch touch into a MotionEvent and passes it to every registered view; this view converts
 * it back and acts on it only if it falls inside those bounds. Each overridden visual setter first
 * applies its change and then calls the single OnViewChangeListener. Click and long-click
 * listeners stay in this class rather than going to ImageView, so they run only from watch events.
 */
package com.velnenor.venturus.companion.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.venturus.companion.view.WatchViewManager.OnControlTouchEventListener;
import com.velnenor.venturus.companion.view.WatchViewManager.OnViewChangeListener;
import com.velnenor.venturus.companion.view.WatchViewManager.WatchViewManagerInterface;

@SuppressLint("ClickableViewAccessibility")
public class WatchImageView extends ImageView implements WatchViewManagerInterface {

    /**
     * Kept here instead of passed to super, so ImageView's own click handling never sees it; it
     * runs only from onTouchEvent, when a watch event with action 2 lands inside mViewRect.
     */
    private OnClickListener mOnClickListener;
    /**
     * Kept here like the click listener, and invoked only for watch events with action 1 inside
     * mViewRect.
     */
    private OnLongClickListener mOnLongClickListener;
    private OnControlTouchEventListener mControlTouchEventListener;
    /**
     * Left and top come from WatchViewUtils, right and bottom add the width and height; null until
     * onSizeChanged first runs, and while null no watch event reaches any listener.
     */
    private Rect mViewRect = null;
    /**
     * Holds a single listener: a later setOnViewChangeListener or two-argument setWatchViewManager
     * replaces it, and null turns notifications off.
     */
    private OnViewChangeListener mOnViewChangeListener;

    public WatchImageView(Context context) {
        super(context);
    }

    public WatchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public boolean onTouchEvent(MotionEvent event) {
        // Changes only in the fallback branch, so a converted event on an enabled view that is not
        // GONE is reported consumed even when it lands outside mViewRect and nothing is called.
        boolean consumed = true;
        final ControlTouchEvent controlTouchEvent = WatchViewUtils.convertMotionEventToControlTouchEvent(event);
        // Disabled or GONE views, and MotionEvents that yield no ControlTouchEvent, get ordinary
        // ImageView handling; an INVISIBLE view still takes watch events.
        if (!isEnabled() || getVisibility() == View.GONE || controlTouchEvent == null) {
            consumed = super.onTouchEvent(event);
        } else if (mViewRect != null && mViewRect.contains(controlTouchEvent.getX(), controlTouchEvent.getY())) {
            // Forward the watch touch event to the listener
            if (mControlTouchEventListener != null) {
                // The control listener gets every event inside the rect, whatever its action,
                // before the click checks below.
                mControlTouchEventListener.onTouch(controlTouchEvent);
            }

            // The else makes click and long click exclusive, with the click checked first; actions
            // other than 2 and 1 reach only the control listener.
            if (mOnClickListener != null && controlTouchEvent.getAction() == 2) {
                mOnClickListener.onClick(this);
            } else if (mOnLongClickListener != null && controlTouchEvent.getAction() == 1) {
                mOnLongClickListener.onLongClick(this);
            }

        }
        return consumed;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.mOnLongClickListener = l;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mOnClickListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int left = WatchViewUtils.getRelativeLeft(this);
        final int top = WatchViewUtils.getRelativeTop(this);

        // Rect.contains includes the left and top edges and excludes the right and bottom: left
        // 10, top 20, w 50, h 30 give Rect(10, 20, 60, 50), which contains (10, 20) but not (60,
        // 30). The rect is rebuilt only here, so setX or setY alone leave it unchanged.
        mViewRect = new Rect(left, top, w + left, h + top);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // Notifying after super lets the listener read the updated background; the null check also
        // covers calls made while superclass constructors apply XML attributes, before any
        // listener can be set.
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
        // Platform background setters can call one another, so one background change may reach the
        // listener more than once.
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
    public void setImageBitmap(Bitmap bm) {
        // ImageView can implement this through setImageDrawable, which is also overridden, so one
        // call may notify twice.
        super.setImageBitmap(bm);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setImageAlpha(int alpha) {
        super.setImageAlpha(alpha);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onViewChange();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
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

    @Deprecated
    @Override
    public void setAlpha(int alpha) {
        // This int overload sets ImageView's image alpha, while setAlpha(float) sets the whole
        // view's alpha; both notify.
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
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        super.setAdjustViewBounds(adjustViewBounds);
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
        // The manager keeps only a WeakReference, so registering does not keep this view alive.
        // addView does not check for duplicates: registering twice adds two entries, and one
        // remove call drops both. A null manager throws NullPointerException.
        watchViewManager.addView(this);
    }

    @Override
    public void setWatchViewManager(WatchViewManager watchViewManager, OnViewChangeListener onViewChangeListener) {
        // Registers with the manager first, then stores the listener, which replaces any earlier
        // one.
        setWatchViewManager(watchViewManager);
        setOnViewChangeListener(onViewChangeListener);
    }

}
