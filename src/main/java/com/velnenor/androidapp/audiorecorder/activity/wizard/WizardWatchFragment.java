/*
 * Static wizard page that only inflates its layout.
 */
package com.velnenor.androidapp.audiorecorder.activity.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.audiorecorder.R;

public class WizardWatchFragment extends Fragment {

    /**
     * Tag string for finding this page in a fragment manager.
     */
    public static final String TAG = "wizard_watch";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_watch, container, false);
    }
}
