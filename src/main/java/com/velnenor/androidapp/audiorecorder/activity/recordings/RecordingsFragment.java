/*
 * Builds the Recordings tab from three adapters that onViewCreated creates together: the list
 * adapter, the animation adapter on the same list view, and the player adapter on the player
 * panel. Their loaders start in onStart and are destroyed in onStop, player first. onDestroyView
 * tells each adapter to release its views and then drops the references. The player's state
 * survives recreation through the saved instance Bundle, which onViewCreated hands back only once
 * the player adapter exists.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerAdapter;
import com.velnenor.androidapp.audiorecorder.activity.recordings.animation.AnimationAdapter;

/**
 * The Recordings tab of the main screen: the list of recordings, newest first under their date
 * headers, and the player panel below it.
 * <p>
 * A {@link RecordingsListAdapter} loads the list through an {@link AudioListLoader}; tapping a row
 * plays it, a long press starts the multiple selection. A {@link PlayerAdapter} follows the player
 * state and shows the play, pause and stop buttons, the seek bar and the elapsed time; an
 * {@link AnimationAdapter} makes room at the bottom of the list while the player is shown. All
 * three load only while the tab is started.
 */
public class RecordingsFragment extends Fragment {

    /**
     * Set together with the other two adapters or not at all, so a null check on this field stands
     * for all three.
     */
    private RecordingsListAdapter mListAdapter;

    private AnimationAdapter mAnimationAdapter;

    private PlayerAdapter mPlayerAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_recordings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Without an activity no adapter is made, and the null checks in the later callbacks
            // then skip all their work.
            return;
        }
        // The list adapter attaches itself to the list view and runs on the activity's loader
        // manager, as does the animation adapter; their loader ids differ by class.
        mListAdapter = new RecordingsListAdapter(activity, view);
        ListView list = (ListView) view.findViewById(R.id.recordings_list);
        mAnimationAdapter = new AnimationAdapter(activity, list);
        mPlayerAdapter = new PlayerAdapter(activity, getLoaderManager(),
                view.findViewById(R.id.player));
        // Restored only after the player adapter is built, since it is the only adapter given
        // saved state; on a first creation the Bundle is null and nothing is restored.
        if (savedInstanceState != null) {
            mPlayerAdapter.onRecoverInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mListAdapter != null) {
            mListAdapter.initLoader();
            mAnimationAdapter.initLoader();
            mPlayerAdapter.initLoader();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player loader goes first: its time updater must be stopped before onDestroy drops
        // it.
        if (mListAdapter != null) {
            mPlayerAdapter.destroyLoader();
            mAnimationAdapter.destroyLoader();
            mListAdapter.destroyLoader();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is null before onViewCreated or after onDestroyView, and then nothing is
        // saved.
        if (mPlayerAdapter != null) {
            mPlayerAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapters hold the views of this fragment; they stop their timers and drop them.
        if (mListAdapter != null) {
            mPlayerAdapter.onDestroy();
            mAnimationAdapter.onDestroy();
            mListAdapter.onDestroy();
            // Cleared so the fields no longer keep the destroyed views reachable; a new view gets
            // fresh adapters from onViewCreated.
            mPlayerAdapter = null;
            mAnimationAdapter = null;
            mListAdapter = null;
        }
    }
}
