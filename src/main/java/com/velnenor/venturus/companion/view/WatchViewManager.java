package com.velnenor.venturus.companion.view;

import android.view.View;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.venturus.companion.util.Notifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WatchViewManager {

    public static final int CONTROL_TOUCH_EVENT_INDENTIFIER = 987654321;
    /**
     * Views are held weakly, so the manager does not keep a discarded layout alive. Cleared
     * entries stay in the list until remove or clear.
     */
    private ArrayList<WeakReference<View>> mViewList = new ArrayList<>();

    /**
     * Callback interface used to be notified of touch events in this view
     */
    public interface OnControlTouchEventListener {

        /**
         * Called when the watch dispatches a touch event to this view
         */
        void onTouch(ControlTouchEvent controlTouchEvent);

    }

    /**
     * Callback interface used to be notified when the view's attributes
     * have changed so the information can be sent to the watch
     */
    public interface OnViewChangeListener {

        /**
         * Called when an attribute affecting the view's
         * visual representation on the watch has changed
         */
        void onViewChange();
    }

    /**
     * Interface implemented by views that can be registered with a WatchViewManager
     */
    interface WatchViewManagerInterface {

        void setWatchViewManager(WatchViewManager watchViewManager);

        void setWatchViewManager(WatchViewManager watchViewManager, OnViewChangeListener onViewChangeListener);

        void setOnViewChangeListener(OnViewChangeListener onViewChangeListener);

    }

    /**
     * Package-private: views register themselves through setWatchViewManager. Null is ignored, and
     * duplicates are not checked.
     */
    void addView(final View view) {
        if (view != null) {
            mViewList.add(new WeakReference<>(view));
        }
    }

    public boolean remove(final View view) {
        boolean success = false;
        // The loop removes every matching entry, not just the first. Passing null removes all
        // entries whose view has been collected.
        for (final Iterator<WeakReference<View>> iterator = mViewList.iterator(); iterator.hasNext(); ) {
            WeakReference<View> weakView = iterator.next();
            if (weakView != null && weakView.get() == view) {
                iterator.remove();
                success = true;
            }
        }

        return success;

    }

    /**
     * Dispatches a touch event from the watch to every registered view
     */
    public void onTouchEvent(final ControlTouchEvent controlTouchEvent) {
        // Each live view gets its own freshly converted MotionEvent. A view decides for itself
        // from its rect whether the touch is in its bounds.
        new Notifier<WeakReference<View>>(mViewList) {
            @Override
            public void onNotify(final WeakReference<View> item) {
                if (item != null) {
                    final View view = item.get();
                    if (view != null) {
                        view.onTouchEvent(WatchViewUtils.convertControlTouchEventToMotionEvent(controlTouchEvent));
                    }
                }
            }
        };
    }

    /**
     * Clear this view manager
     */
    public void clear() {
        // A new list replaces the old one, so a dispatch already iterating the old list is not
        // affected.
        mViewList.clear();
        mViewList = null;
        mViewList = new ArrayList<>();
    }

}
