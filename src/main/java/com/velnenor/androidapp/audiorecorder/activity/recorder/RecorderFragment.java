/*
 * Hosts the main recorder tab. It inflates the tab layout, creates a RecorderAdapter over that
 * view once the view exists, and ties the adapter's loader to onStart and onStop. onDestroyView
 * tears the adapter down and drops it, so a recreated view gets a fresh adapter. Every later
 * callback checks for a null adapter, because none is created when the fragment has no activity.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * The Recorder tab of the main screen: the record, pause, resume and stop buttons, the recording
 * time, the volume meter, the mode and quality cards and the bar shown after a recording is saved.
 * <p>
 * The screen is driven by a {@link RecorderAdapter}, which loads the recorder state while the tab
 * is started and passes the button clicks on to the current recorder state.
 */
public class RecorderFragment extends Fragment {

    private RecorderAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_recorder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter looks up some views (the touch overlay) on the activity, so it is built once
        // the activity's content view exists, which is before its fragments get their views.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // getLoaderManager returns this fragment's own loader manager, so the loader belongs
            // to the fragment rather than the activity.
            mAdapter = new RecorderAdapter(activity, getLoaderManager(), view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The recorder state is loaded, and followed, only while the tab is started.
        if (mAdapter != null) {
            mAdapter.initLoader();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            // Pairs with initLoader in onStart; the loader is torn down on every stop rather than
            // kept.
            mAdapter.destroyLoader();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter holds the views of this fragment; it stops its timers and drops them here.
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
    }
}
