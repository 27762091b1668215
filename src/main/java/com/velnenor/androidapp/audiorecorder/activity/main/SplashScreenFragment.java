/*
 * Shows the splash layout, then waits for its first global layout pass, unregisters the listener,
 * and after a further 1000 ms replaces itself in R.id.fragment with MainFragment, reusing any
 * instance already registered under MainFragment.TAG.
 */
package com.velnenor.androidapp.audiorecorder.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * SplashScreen showing when Audio Recorder launches
 */
public class SplashScreenFragment extends Fragment
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public static final String TAG = SplashScreenFragment.class.getSimpleName();

    private ViewTreeObserver mObserver;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_splash_screen,
                null);

        // call global layout manager when our layout is done!
        mObserver = view.getViewTreeObserver();
        // The observer is kept so onGlobalLayout can unregister this listener after it first
        // fires.
        mObserver.addOnGlobalLayoutListener(this);

        return view;
    }

    @Override
    public void onGlobalLayout() {
        // A detached fragment returns before unregistering or scheduling anything.
        if (getActivity() == null) {
            return;
        }
        // remove this from global list
        if (!mObserver.isAlive() && getView() != null) {
            mObserver = getView().getViewTreeObserver();
        }
        if (mObserver.isAlive()) {
            mObserver.removeOnGlobalLayoutListener(this);
        }
        // Show the Main Fragment after a short delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    // FragmentManager could become null if away from application while not loading
                    // Splash Fragment when timers ends.
                    return;
                }
                // Reusing an existing MainFragment avoids a second instance; replace removes the
                // splash fragment from the container in the same transaction.
                Fragment main = fragmentManager.findFragmentByTag(MainFragment.TAG);
                if (main == null) {
                    main = new MainFragment();
                }

                // commitAllowingStateLoss lets the swap go ahead even after the activity has saved
                // its state, where commit would throw.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment, main, MainFragment.TAG)
                        .commitAllowingStateLoss();
            }
        }, 1000);
    }
}
