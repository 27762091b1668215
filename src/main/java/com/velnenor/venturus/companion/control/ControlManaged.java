package com.velnenor.venturus.companion.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velnenor.smartwear.swr30.Control;

/**
 * Base class for a Control managed by a Control manager. Use to create a control
 * managed by a Control Manager object.
 */
public abstract class ControlManaged extends Control {

    private boolean mIsPortrait;
    private View mLayout;
    private ViewGroup mLayoutHolder;
    private FrameLayout mRootLayout;

    private final Intent mIntent;

    /**
     * The control manager that manages this ControlManaged.
     */
    protected final ControlManager mControlManager;

    protected final Handler mHandler;

    protected static final int INVALID_ID = -1;

    /**
     * @param context           The context of your application
     * @param controlInstanceId Control Instance Id (as passed to {@link Control})
     * @param messengerToHostApp As {@link Messenger}.
     * @param controlManager    The control manager that manages this ControlExtension
     * @param intent            The intent that starts this ControlExtension
     */
    public ControlManaged(Context context, String controlInstanceId,
            Messenger messengerToHostApp, ControlManager controlManager, Intent intent) {
        super(context, controlInstanceId, messengerToHostApp);
        mIntent = intent;
        mControlManager = controlManager;
        // Posting through this handler always runs on the main thread, whatever thread constructs
        // the control.
        mHandler = new Handler(Looper.getMainLooper());
    }


    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Send current layout.
     */
    protected void sendLayout() {
        // Nothing is sent until setContentView has run at least once.
        if (null != mLayout) {
            showImage(renderView(mLayout, mIsPortrait));
        }
    }


    /**
     * Set the screen view.
     *
     * @param resourceId The resource id of the layout to apply as screen view.
     * @param isPortrait If the view is in portrait mode.
     */
    protected void setContentView(int resourceId, boolean isPortrait) {
        mIsPortrait = isPortrait;
        // In portrait the short side is the width; otherwise the long side is. For example, with
        // longest 320 and shortest 240, portrait gives 240x320 and landscape gives 320x240.
        int width = (mIsPortrait ? mControlManager.getDisplayShortest() :
                mControlManager.getDisplayLongest());
        int height = (mIsPortrait ? mControlManager.getDisplayLongest() :
                mControlManager.getDisplayShortest());
        mRootLayout = new FrameLayout(getContext());
        mRootLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // MeasureSpec.EXACTLY is OR-ed with the size, so the root is measured at exactly width by
        // height before it is laid out at the origin.
        mRootLayout.measure(View.MeasureSpec.EXACTLY | width, View.MeasureSpec.EXACTLY | height);
        mRootLayout.layout(0, 0, width, height);

        mLayoutHolder = new RelativeLayout(mRootLayout.getContext());
        mLayoutHolder.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a non-null root, inflate attaches the layout to mLayoutHolder and returns the
        // holder, so mLayout is the holder rather than the inflated root view.
        mLayout = inflater.inflate(resourceId, mLayoutHolder);
        // MeasureSpec.EXACTLY is OR-ed with the size, so the holder is measured at exactly width
        // by height.
        mLayout.measure(View.MeasureSpec.EXACTLY | width, View.MeasureSpec.EXACTLY | height);
        mLayout.layout(0, 0, width, height);

        // The holder is attached only after inflation, so mRootLayout gets one child holding the
        // inflated content.
        mRootLayout.addView(mLayoutHolder);
    }


    public View findViewById(int id) {
        View view = null;
        // Returns null before setContentView has run, or when no view has the id.
        if (null != mLayout) {
            view = mLayout.findViewById(id);
        }
        return view;
    }

    public void handleBroadcast(Intent intent) {
    }

}
