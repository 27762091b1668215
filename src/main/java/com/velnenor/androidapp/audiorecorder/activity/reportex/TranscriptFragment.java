/*
 * Displays one transcript. onViewCreated builds the views and a player adapter, then queues a
 * command that looks up the transcript by id, decrypts its JSON, parses it with Gson and finds its
 * recording. When the command finishes, showTranscript renders the words with their speakers,
 * installs the text-selection menu and reveals the play button only if a recording was found; an
 * unknown or unreadable transcript closes the activity instead. The play button and the player
 * take turns: tapping play hides the button, and a StopPlaybackEvent, received only between
 * onStart and onStop, brings it back unless text is selected.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerAdapter;
import com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptUtils.TranscriptData;
import com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptUtils.Word;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.StopPlaybackEvent;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.common.command.CommandQueue;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the words of one transcript. Selecting text offers playing the matching part of the
 * recording and sharing it (see {@link TranscriptSelectionCallback}); the play button plays the
 * whole recording while it still exists.
 */
public class TranscriptFragment extends Fragment {

    /**
     * Key of the transcript id in the arguments Bundle, which survives fragment recreation, so the
     * id does not depend on the activity's Intent.
     */
    private static final String ARG_TRANSCRIPT_ID = "transcriptId";

    private TextView mTranscriptView;

    private FloatingActionButton mPlayButton;

    private PlayerAdapter mPlayerAdapter;

    private CommandQueue mCommandQueue;

    /**
     * The recording of the transcript, or null while loading or when it no longer exists.
     */
    private Entry mEntry;

    /**
     * Creates the fragment for the given transcript.
     *
     * @param transcriptId the id of the transcript to show
     * @return the fragment
     */
    @NonNull
    public static TranscriptFragment newInstance(long transcriptId) {
        // The id travels in the arguments rather than a constructor, because the framework
        // recreates fragments through the no-argument constructor.
        Bundle args = new Bundle();
        args.putLong(ARG_TRANSCRIPT_ID, transcriptId);

        TranscriptFragment fragment = new TranscriptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transcript, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTranscriptView = (TextView) view.findViewById(R.id.transcript_text);
        mPlayButton = (FloatingActionButton) view.findViewById(R.id.fab);
        // Hidden until the transcript is loaded and its recording is known to exist.
        mPlayButton.setVisibility(View.GONE);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEntry stays null until loading finds a recording, so a tap before that does
                // nothing.
                if (mEntry != null) {
                    AuReApp.getAnalyticsManager().sendPlayerStart(ApplicationScreen.TRANSCRIPTS);
                    AuReApp.getMediaPlayerAPI().play(mEntry);
                    // The player takes the place of the button until playback stops.
                    showFABButton(false, true);
                }
            }
        });

        // The player panel loads only between onStart and onStop and releases its views in
        // onDestroyView.
        mPlayerAdapter = new PlayerAdapter(getActivity(), getLoaderManager(),
                view.findViewById(R.id.player_view));

        showMarkTextToPlayHint(view);

        mCommandQueue = new CommandQueue(getContext(), false, null);
        // A missing argument reads as -1, which finds no transcript, so the command fails and the
        // activity finishes.
        loadTranscript(getArguments().getLong(ARG_TRANSCRIPT_ID, -1L));
    }

    /**
     * Reads and decrypts the transcript in the command queue, then shows its words.
     */
    private void loadTranscript(final long transcriptId) {
        // One-element arrays carry the results from run to onFinish, because the anonymous command
        // may only capture final locals.
        final Transcript[] transcript = new Transcript[1];
        final TranscriptData[] data = new TranscriptData[1];
        final Entry[] entry = new Entry[1];
        // The application context outlives the fragment, which may close while the queue runs.
        final Context context = getContext().getApplicationContext();
        mCommandQueue.add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                transcript[0] = AuReApp.getModel().getTranscriptionModel()
                        .getTranscript(transcriptId);
                if (transcript[0] == null) {
                    // Fails without decrypting anything; onFinish then closes the activity.
                    return false;
                }
                String json = transcript[0].getDecryptedTranscript(context);
                // A null JSON leaves data null and the command fails, while a transcript whose
                // recording is missing still succeeds with entry left null.
                data[0] = json != null ? new Gson().fromJson(json, TranscriptData.class) : null;
                Long entryId = transcript[0].getEntryId();
                if (entryId != null) {
                    entry[0] = AuReApp.getModel().getEntryModel().getEntry(entryId);
                }
                return data[0] != null;
            }

            @Override
            public void onFinish(boolean success) {
                FragmentActivity activity = getActivity();
                // The queue may finish after the fragment was closed.
                if (activity == null || mTranscriptView == null) {
                    return;
                }
                if (!success) {
                    // A deleted or unreadable transcript has nothing to show.
                    activity.finish();
                    return;
                }
                // Success means transcript and data are non-null, as showTranscript requires;
                // entry may still be null.
                showTranscript(activity, transcript[0], data[0], entry[0]);
            }
        });
    }

    private void showTranscript(@NonNull FragmentActivity activity, @NonNull Transcript transcript,
                                @NonNull TranscriptData data, @Nullable Entry entry) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(transcript.getTitle());
        }

        // A JSON without one of the arrays is read as an empty one.
        List<Word> words = data.words != null
                ? new ArrayList<>(Arrays.asList(data.words)) : new ArrayList<Word>();
        List<Integer> speakers = data.speakers != null
                ? new ArrayList<>(Arrays.asList(data.speakers)) : new ArrayList<Integer>();

        // The text view and the selection callback get the same word and speaker lists. Both are
        // ArrayLists, which can change size, unlike the fixed-size lists Arrays.asList returns.
        mTranscriptView.setText(TranscriptUtils.getTranscription(words, speakers));
        mTranscriptView.setCustomSelectionActionModeCallback(new TranscriptSelectionCallback(
                this, activity, mTranscriptView, words, speakers, transcript));

        // mEntry is set before showFABButton because that method reads it; with no recording the
        // button stays hidden.
        mEntry = entry;
        showFABButton(true, false);
        AuReApp.getModel().getSettingsModel().setTranscriptionOpened();
    }

    /**
     * Shows the hint that marking text plays it, until the user closes it.
     */
    private void showMarkTextToPlayHint(@NonNull View view) {
        final View card = view.findViewById(R.id.snackbar_card);
        final SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
        // Once the hint was dismissed the card stays hidden, and no close handler is set.
        if (!settingsModel.getMarkTextToPlayNotification()) {
            card.setVisibility(View.GONE);
            return;
        }
        card.setVisibility(View.VISIBLE);
        view.findViewById(R.id.snackbar_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        card.setVisibility(View.GONE);
                        // Stored in the settings, so later openings skip the hint.
                        settingsModel.setDisableMarkTextToPlayNotification();
                    }
                });
    }

    /**
     * Shows or hides the play button. It is only ever shown while the transcript's recording
     * exists.
     *
     * @param show    whether the button should be visible
     * @param animate whether the change is animated
     */
    void showFABButton(boolean show, boolean animate) {
        if (mPlayButton == null) {
            return;
        }
        // Both conditions must hold: showFABButton(true, false) while mEntry is null still hides
        // the button, and show false always hides it.
        boolean visible = show && mEntry != null;
        // show and hide animate the change, while setVisibility applies it at once, as when the
        // transcript first appears.
        if (animate) {
            if (visible) {
                mPlayButton.show();
            } else {
                mPlayButton.hide();
            }
        } else {
            mPlayButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called through the event bus when the player has stopped.
     *
     * @param event the event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(StopPlaybackEvent event) {
        // While text is selected the selection menu keeps the button hidden.
        if (mTranscriptView != null && !mTranscriptView.hasSelection()) {
            showFABButton(true, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mPlayerAdapter.initLoader();
        EventBus eventBus = EventBus.getDefault();
        // Prevents registering twice when onStart runs while already registered, which the event
        // bus rejects.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered while stopped, so stop events are not delivered while the screen is not
        // visible.
        EventBus.getDefault().unregister(this);
        mPlayerAdapter.destroyLoader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter releases its views before the fields are cleared; a later onViewCreated
        // builds new ones.
        mPlayerAdapter.onDestroy();
        mPlayerAdapter = null;
        mTranscriptView = null;
        mPlayButton = null;
    }
}
