/*
 * Wizard page with one checkbox whose taps are written straight to the settings model's
 * show-wizard flag.
 */
package com.velnenor.androidapp.audiorecorder.activity.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;

public class WizardFiltersFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "wizard_filter";
    private CheckBox mCheckBox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_filters, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mCheckBox = (CheckBox)view.findViewById(R.id.checkbox);
        mCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.checkbox:
                // By the time a click listener runs, the CheckBox has already toggled itself, so
                // isChecked reports the new state. Negating it means that ticking the box stores
                // false and unticking it stores true.
                boolean isChecked = !mCheckBox.isChecked();
                AuReApp.getModel().getSettingsModel().setShowWizard(isChecked);
                break;
        }
    }
}
