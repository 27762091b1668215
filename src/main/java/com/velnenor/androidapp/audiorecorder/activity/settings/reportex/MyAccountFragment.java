/*
 * Shows the account settings grid: it sets the action bar title, inflates
 * fragment_reportex_settings and attaches a MyAccountListAdapter whose loader supplies the rows.
 * After the view exists, it queues a command that asks the network manager to update the balance
 * and then refreshes the adapter. The loader is started in onActivityCreated and onStart and
 * destroyed in onStop and onDestroy, and onDestroy also clears the adapter reference.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings.reportex;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.view.CustomGridView;
import com.velnenor.androidapp.common.command.CommandQueue;

public class MyAccountFragment extends Fragment {
    private MyAccountListAdapter myAccountListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
        // or the setTitle call throws.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_MY_ACCOUNT);
        return inflater.inflate(
                R.layout.fragment_reportex_settings, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CustomGridView reportex_grid = (CustomGridView) view.findViewById(R.id.settings_reportex_grid);
        // The adapter registers itself as the grid's item click listener in its constructor.
        myAccountListAdapter = new MyAccountListAdapter(getActivity(), getLoaderManager(), reportex_grid);
        reportex_grid.setAdapter(myAccountListAdapter);

        CommandQueue commandQueue = new CommandQueue(getContext(), false, null);
        commandQueue.add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                AuReApp.getNetworkManager().updateBalance();

                return true;
            }

            @Override
            public void onFinish(boolean success) {
                // onDestroy sets the field to null, so a finish that arrives afterwards skips the
                // refresh.
                if (myAccountListAdapter != null) {
                    myAccountListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        myAccountListAdapter.initLoader();
    }

    @Override
    public void onStop() {
        super.onStop();
        myAccountListAdapter.destroyLoader();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myAccountListAdapter.initLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loader is destroyed before the adapter reference is dropped, because destroyLoader
        // is called through that reference.
        myAccountListAdapter.destroyLoader();
        myAccountListAdapter = null;
    }
}
