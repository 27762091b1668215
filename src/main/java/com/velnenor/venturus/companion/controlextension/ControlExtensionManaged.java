package com.velnenor.venturus.companion.controlextension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.venturus.companion.util.LogUtils;
import com.velnenor.venturus.companion.view.WatchImageView;
import com.velnenor.venturus.companion.view.WatchTextView;
import com.velnenor.venturus.companion.view.WatchViewManager;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for a ControlExtension managed by a Control manager. Use to create a control
 * managed by a ControlExtension Control Manager object.
 */
public abstract class ControlExtensionManaged extends ControlExtension implements
        WatchViewManager.OnViewChangeListener, OnFilterClickListener, View.OnClickListener, Runnable {

    private static final String LOG_TAG = "ControlExtensionManaged";

    protected static final int INVALID_VALUE = -1;

    /**
     * The extension manager that manages this ControlExtensionManaged.
     */
    protected final ControlExtensionManager mControlManager;
    public static final String EXTENSION_NO_HISTORY = "EXTENSION_NO_HISTORY";

    protected final Handler mHandler;
    protected WatchViewManager mWatchViewManager;

    protected View mLayout;
    private WatchImageView mBackground;
    private FrameLayout mRootLayout;
    private ViewGroup mLayoutHolder;

    private LayoutInflater mInflater;

    private long mOnClickDelay = 0L;

    private boolean mClickEnabled = true;

    private Timer mFrameTimer;

    private String mPreviousControlName;

    private final Intent mIntent;

    /**
     * @param context           The context of your application
     * @param controlInstanceId Control Instance Id (as passed to {@link ControlExtension})
     * @param controlManager    The control manager that manages this ControlExtension
     * @param intent            The intent that starts this ControlExtension
     */
    public ControlExtensionManaged(Context context, String controlInstanceId,
            ControlExtensionManager controlManager, Intent intent) {
        super(context, controlInstanceId);
        mIntent = intent;
        mControlManager = controlManager;
        mHandler = new Handler(Looper.getMainLooper());
        // This writes the extra into the caller's Intent object itself, so the starting intent is
        // changed.
        mIntent.putExtra(EXTENSION_NO_HISTORY, true);
        mWatchViewManager = new WatchViewManager();
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set the screen view.
     *
     * @param resourceId The resource id of the layout to apply as screen view.
     */
    protected void setContentView(int resourceId) {
        int width = mControlManager.getDisplayWidth();
        int height = mControlManager.getDisplayHeight();
        int resourceIdBackground = mControlManager.getBackgroundDefaultResource();
        mRootLayout = new FrameLayout(mContext);
        mRootLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The root and the background are measured with EXACTLY specs so both fill the display,
        // while mLayout gets raw sizes.
        mRootLayout.measure(View.MeasureSpec.EXACTLY | width, View.MeasureSpec.EXACTLY | height);
        mRootLayout.layout(0, 0, width, height);

        mBackground = new WatchImageView(mContext);
        mRootLayout.addView(mBackground);
        /* Configure a default background if a resource has configured */
        if(resourceIdBackground > 0){
            mBackground.setImageResource(resourceIdBackground);
        }
        mBackground.measure(View.MeasureSpec.EXACTLY | width, View.MeasureSpec.EXACTLY | height);
        mBackground.layout(0, 0, width, height);

        mLayoutHolder = new RelativeLayout(mRootLayout.getContext());
        mLayoutHolder.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        // Inflating into the holder returns the holder, so mLayout and findViewById search the
        // holder subtree.
        mLayout = mInflater.inflate(resourceId, mLayoutHolder);
        mLayout.measure(View.MeasureSpec.EXACTLY | width, View.MeasureSpec.EXACTLY | height);
        mLayout.layout(0, 0, width, height);

        // The background is added first, so the inflated layout is drawn on top of it.
        mRootLayout.addView(mLayoutHolder);
        mRootLayout.setBackgroundColor(Color.TRANSPARENT);
        mLayoutHolder.setBackgroundColor(Color.TRANSPARENT);
        mBackground.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Adds a view to the main layout holder
     *
     * @param child
     */
    @SuppressWarnings("unused")
    protected void addView(View child) {
        mRootLayout.addView(child);
    }

    /**
     * Adds a view to the main layout holder with the params specified
     *
     * @param child
     */
    @SuppressWarnings("unused")
    protected void addView(View child, ViewGroup.LayoutParams params) {
        mRootLayout.addView(child, params);
    }

    /**
     * Send current layout.
     */
    @SuppressWarnings("unused")
    protected void sendLayout() {
        BitmapFactory.Options options = mControlManager.getBitmapOptions();
        int width = mControlManager.getDisplayWidth();
        int height = mControlManager.getDisplayHeight();

        Bitmap bitmap = null;
        boolean flagError = false;

        // Drawing needs a content view, bitmap options, and positive display sizes; otherwise a
        // diagnostic line is logged and nothing is shown.
        if (null != mRootLayout && null != options && width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, options.inPreferredConfig);
            if (null != bitmap) {
                // The PNG output goes to a throwaway stream that is never read.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream(256));
                bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                Canvas canvas = new Canvas(bitmap);
                // The bitmap is drawn from mRootLayout, so views added with addView are also
                // included in the image.
                mRootLayout.draw(canvas);
                showBitmap(bitmap);
            } else {
                flagError = true;
            }
        } else {
            flagError = true;
        }

        if (flagError) {
            StringBuilder log = new StringBuilder();
            boolean bitmapError = null == bitmap;
            boolean optionError = null == options;
            log.append((bitmapError ? "bitmap==null  " : "bitmap!=null  "));
            log.append((optionError ? "options==null  " : "options!=null  "));
            log.append("width=" + width);
            log.append("height=" + height);
            LogUtils.w(LOG_TAG, "Fail to send layout. " + log.toString());
        }
    }

    /**
     * Optional method that will be called when it is time to update the view.
     */
    @Override
    public void onViewChange() {
        // Empty method (override if needed)
    }


    /**
     * Set the bitmap to display in the background.
     *
     * @param bitmap The bitmap.
     *
     * @return TRUE if the bitmap was successfully set, otherwise FALSE.
     */
    public boolean setBackground(Bitmap bitmap) {
        boolean isOK = false;
        if (null != mBackground && null != bitmap) {
            mBackground.setImageBitmap(bitmap);
            isOK = true;
        }
        return isOK;
    }

    /**
     * Set the bitmap to display in the background.
     *
     * @param resId The resource id of the bitmap.
     *
     * @return TRUE if the bitmap was successfully set, otherwise FALSE.
     */
    public boolean setBackground(int resId) {
        boolean isOK = false;
        if (null != mBackground) {
            // This returns true whenever setContentView has run, whatever the resource id is.
            mBackground.setImageResource(resId);
            isOK = true;
        }
        return isOK;
    }

    /**
     * Set the bitmap to display in the background.
     *
     * @param drawable The drawable to set as the background.
     *
     * @return TRUE if the drawable was successfully set, otherwise FALSE.
     */
    public boolean setBackground(Drawable drawable) {
        boolean isOK = false;
        if (null != mBackground) {
            mBackground.setImageDrawable(drawable);
            isOK = true;
        }
        return isOK;
    }

    /**
     * Perform actions on received broadcast message.
     *
     * @param intent The intent of the received broadcast message.
     */
    public void handleBroadcast(Intent intent) {
        // empty
    }

    /**
     * Start timer task for time periodic update
     */
    @SuppressWarnings("unused")
    protected void startTimerTask() {
        // Each call creates a new Timer without cancelling the old one, so call stopTimerTask
        // first to keep only one running.
        mFrameTimer = new Timer();
        mFrameTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimerTask();
            }

        }, 0, mControlManager.getViewFinderUpdateRate());
    }

    /**
     * Stop and sweep timer task
     */
    @SuppressWarnings("unused")
    protected void stopTimerTask() {
        if(mFrameTimer != null){
            mFrameTimer.cancel();
            mFrameTimer.purge();
            mFrameTimer = null;
        }
    }

    /**
     * Ensure timer task won't leak
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // finalize is only a fallback; the timer thread keeps running until stopTimerTask is
        // called.
        stopTimerTask();
        // ensure super gets called
        super.finalize();
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.extras.liveware.extension.util.control.ControlExtension#onTouch(com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent)
     */
    @Override
    public void onTouch(ControlTouchEvent event) {
        super.onTouch(event);
        mWatchViewManager.onTouchEvent(event);
    }

    /**
     * Optional method to handle onBackPress from handset.
     *
     * @return TRUE if the "on back pressed" has been handled, otherwise FALSE
     */
    @SuppressWarnings("unused")
    public boolean onBackPressed(){
        return false;
    }

    /**
     * Finds a view in the current layout.
     */
    @SuppressWarnings("unused")
    protected final View findViewById(int id) {
        // This throws a NullPointerException if it is called before setContentView.
        View view = mLayout.findViewById(id);

        // Set WatchViewManager to view if view belongs to any of the custom view types
        if (view != null) {
            // Custom watch views are attached to this control's WatchViewManager so that touch
            // events from onTouch reach them.
            if (view instanceof WatchImageView) {
                ((WatchImageView)view).setWatchViewManager(mWatchViewManager);
            } else if (view instanceof WatchTextView) {
                ((WatchTextView)view).setWatchViewManager(mWatchViewManager);
            }
        }

        return view;
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.extras.liveware.extension.util.control.ControlExtension#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // run() re-enables clicks, so a delay still pending when the control was paused cannot
        // leave clicks blocked.
        run();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final synchronized void onClick(View view) {
        if (mClickEnabled) {
            // With a positive delay, later clicks are dropped until run() is posted back after
            // mOnClickDelay milliseconds. With a zero or negative delay, every click passes.
            if (mOnClickDelay > 0) {
                mClickEnabled = false;
                mHandler.postDelayed(this, mOnClickDelay);
            }
            onFilterClick(view);
        }
    }

    /*
     * (non-Javadoc)
     * @see OnFilterClickListener#onFilterClick(android.view.View)
     */
    @Override
    public void onFilterClick(View view) {
        // EMPTY METHOD
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // This is called from the main-thread handler or from onResume, and only reopens the click
        // gate.
        mClickEnabled = true;
    }

    /**
     * onClickDelay sets the delay for delayed onClick events
     *
     * @param delay
     */
    @SuppressWarnings("unused")
    protected final void setOnClickDelay(long delay) {
        mOnClickDelay = delay;
    }

    /**
     * Timer task process
     */
    @SuppressWarnings("UnusedParameters")
    protected void onTimerTask() {
        // EMPTY METHOD
    }

    /**
     * @return the mPreviousControlName
     */
    @SuppressWarnings("unused")
    public String getPreviousControlName() {
        return mPreviousControlName;
    }

    /**
     * @param previousControlName the mPreviousControlName to set
     */
    @SuppressWarnings("unused")
    public void setPreviousControlName(String previousControlName) {
        mPreviousControlName = previousControlName;
    }

    /**
     * @return the intent
     */
    @SuppressWarnings("unused")
    public Intent getIntent() {
        return mIntent;
    }


}
