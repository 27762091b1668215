/*
 * Shows the data transfer options as a single-choice list in the wizard. The same
 * DataTransferAdapter fills the list and handles its item clicks, and it is given the ListView
 * itself.
 */
package com.velnenor.androidapp.audiorecorder.activity.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.datatransfer.DataTransferAdapter;

public class WizardDataTransferFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_data_transfer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ListView dataTransferList = (ListView)view.findViewById(R.id.data_transfer_list);

        DataTransferAdapter adapter = new DataTransferAdapter(getActivity(), dataTransferList, null);
        dataTransferList.setAdapter(adapter);
        dataTransferList.setOnItemClickListener(adapter);
        // Single choice mode makes the list keep at most one row checked at a time.
        dataTransferList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }
}
