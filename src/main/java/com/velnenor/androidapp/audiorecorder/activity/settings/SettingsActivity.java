/*
 * Starts the settings screen, places the settings fragment in it once, and routes the Up button
 * through the fragment back stack before closing the activity. The layout comes from
 * getContentViewId and the Up arrow is enabled in setUpActionbar; both are overrides.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.AureActivity;

/**
 * The settings screen: hosts {@link SettingsFragment} (accounts, general settings, information),
 * whose transcription row may replace it with the transcription settings.
 */
public class SettingsActivity extends AureActivity {

    /**
     * Start activity.
     *
     * @param activity The activity starting the new activity.
     */
    public static void startActivity(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the shown fragment and its back stack.
        if (savedInstanceState == null) {
            // The container R.id.fragment must exist in the layout by this point.
            // commitAllowingStateLoss does not throw if state was already saved; the transaction
            // may then be lost.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new SettingsFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void setUpActionbar() {
        super.setUpActionbar();
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the window has none, for example with a theme without an
        // action bar; the Up arrow is then simply not shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up leaves a pushed page first, then the settings.
            FragmentManager fragmentManager = getSupportFragmentManager();
            // popBackStackImmediate returns false when the back stack is empty, so Up on the first
            // settings page closes the activity. Returning true marks the item as handled.
            if (!fragmentManager.popBackStackImmediate()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_settings;
    }
}
