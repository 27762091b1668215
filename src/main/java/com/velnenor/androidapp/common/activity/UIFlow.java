package com.velnenor.androidapp.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * A class that makes flipping between activities and fragments
 * more convenient.
 */
public final class UIFlow {

    /**
     * Fragments hosted through UIFlow implement this to take back presses before the activity
     * handles them.
     */
    public interface OnBackPressedListener {
        /**
         * Called by the GUI flow class when the back button is
         * pressed in a fragment. Allows the fragment to
         * intercept the back button press.
         *
         * @return <code>true</code> if the back press was intercepted,
         *         otherwise <code>false</code>.
         */
        boolean onBackPressed();
    }


    private UIFlow() {
    }

    /**
     * Starts an activity with a default transition animation
     * (in this case fade).
     *
     * @param parent the activity that wants to start a new activity.
     * @param clazz the type of the activity to start.
     */
    public static void startActivity(Activity parent, Class<? extends Activity> clazz) {
        Intent toIntent = new Intent(parent, clazz);
        parent.startActivity(toIntent);
        // Must follow startActivity directly for the fade animation to replace the default
        // transition.
        parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Replaces the current fragment by another fragment. The old
     * fragment can be returned to by pressing the back button
     * in the UI.
     *
     * @param activity the fragment activity (parent) to add the fragment to.
     * @param containerResId the resource id of the container to host the fragment.
     * @param newFragment the new fragment to be displayed.
     * @param transition the transition (from {@link FragmentTransaction}) defining the animation.
     */
    public static void addFragment(FragmentActivity activity, int containerResId,
                                  Fragment newFragment, int transition) {
        FragmentManager mgr = activity.getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        Fragment oldFragment = mgr.findFragmentById(containerResId);
        // The first fragment in an empty container is added without a back stack entry, so
        // pressing back there leaves the activity instead of showing an empty container.
        if (oldFragment == null) {
            transaction.add(containerResId, newFragment);
        } else {
            transaction.replace(containerResId, newFragment);
            // Only replacements go on the back stack, and only they get the transition animation.
            transaction.addToBackStack(null);
            transaction.setTransition(transition);
        }
        // commit is asynchronous, so findFragmentById may still return the old fragment right
        // after this call; commit also throws if the activity state is already saved.
        transaction.commit();
    }

    /**
     * @param activity the fragment activity (parent) that holds the current fragment.
     * @param containerResId the resource id of the container hosting the fragment.
     * @return the current fragment being displayed.
     */
    public static Fragment getCurrentFragment(FragmentActivity activity, int containerResId) {
        return activity.getSupportFragmentManager().findFragmentById(containerResId);
    }


    /**
     * Can be called by a fragment activity that uses the UI flow class.
     * It requests the current fragment if it wants to intercept the back button press.
     *
     * @param activity the fragment activity (parent) that holds the current fragment.
     * @param containerResId the resource id of the container hosting the fragment.
     * @return <code>true</code> if the currently active fragment has intercepted
     *         the back button press, otherwise <code>false</code>.
     */
    public static boolean onBackPressed(FragmentActivity activity, int containerResId) {
        Fragment currentFragment = getCurrentFragment(activity, containerResId);
        // A null fragment or one without the interface does not intercept, so the caller does its
        // default back handling.
        if (currentFragment instanceof OnBackPressedListener) {
            OnBackPressedListener backPressedListener = (OnBackPressedListener) currentFragment;
            return backPressedListener.onBackPressed();
        }
        return false;
    }
}
