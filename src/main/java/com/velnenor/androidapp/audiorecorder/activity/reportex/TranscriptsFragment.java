/*
 * Shows the transcripts list through TranscriptsListAdapter, with an empty view whose two hints
 * get a bold red number prefix. onViewCreated builds the adapter, tints the progress indicator and
 * creates a model change listener. onStart and onStop init and destroy the adapter's loader.
 * onResume and onPause register and unregister the listener on the transcript model, so changes
 * force a reload only while resumed. If the activity is missing in onViewCreated, the method
 * returns before the adapter and listener are made.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.model.TranscriptModel;
import com.velnenor.androidapp.common.model.Model;

/**
 * Shows the list of transcripts.
 */
public class TranscriptsFragment extends Fragment {

    /**
     * A change notice reloads only a loader registered under this id; if none is found, the notice
     * is ignored.
     */
    private static final int LOADER_ID = 2000;

    private TranscriptsListAdapter mTranscriptsListAdapter;

    private Model.NotifyChangeListener mNotifyChangeListener;

    private TranscriptModel mTranscriptModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transcripts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTranscriptModel = AuReApp.getModel().getTranscriptionModel();

        ListView listView = (ListView) view.findViewById(R.id.transcripts_list);
        View emptyView = view.findViewById(R.id.empty_view);
        TextView firstHint = (TextView) emptyView.findViewById(R.id.firstHint);
        TextView secondHint = (TextView) emptyView.findViewById(R.id.secondHint);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan redColorSpan = new ForegroundColorSpan(Color.RED);

        int i = 0;
        for (TextView textView : new TextView[] {firstHint, secondHint}) {
            SpannableStringBuilder texBuilder = new SpannableStringBuilder();
            // Prefixes each hint with its number and a period, e.g. 1. before the first hint's
            // text.
            texBuilder.append(String.valueOf(++i)).append(". ").append(textView.getText());
            // The spans cover characters 0 to 2, the digit and the period, which fits because only
            // the numbers 1 and 2 are written.
            texBuilder.setSpan(boldSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            texBuilder.setSpan(redColorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(texBuilder);
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mTranscriptsListAdapter = new TranscriptsListAdapter(activity, view);
        listView.setAdapter(mTranscriptsListAdapter);
        listView.setEmptyView(emptyView);

        ProgressBar progressIndicator = (ProgressBar) view.findViewById(R.id.progress);
        // Below Lollipop the drawable is wrapped, tinted through DrawableCompat and unwrapped
        // back; from Lollipop a SRC_IN color filter recolors it directly. Both use the action bar
        // color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Drawable icon = DrawableCompat.wrap(progressIndicator.getIndeterminateDrawable());
            DrawableCompat.setTint(
                    icon,
                    ContextCompat.getColor(view.getContext(), R.color.actionbar_color));
            progressIndicator.setIndeterminateDrawable(DrawableCompat.unwrap(icon));
        } else {
            progressIndicator.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(view.getContext(), R.color.actionbar_color),
                    PorterDuff.Mode.SRC_IN);
        }
        mNotifyChangeListener = new Model.NotifyChangeListener() {
            @Override
            public void onAddNotifyChange() {
                // Skips reloading once the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }

                Loader<?> loader = getLoaderManager().getLoader(LOADER_ID);
                if (loader != null) {
                    // forceLoad starts a new load even when the loader already holds data.
                    loader.forceLoad();
                }
            }
        };

        AuReApp.getAnalyticsManager().sendScreenView(ApplicationScreen.TRANSCRIPTS);
    }

    @Override
    public void onStart() {
        super.onStart();
        mTranscriptsListAdapter.initLoader();
    }

    @Override
    public void onStop() {
        super.onStop();
        mTranscriptsListAdapter.destroyLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTranscriptsListAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is null only when onViewCreated returned early, and then nothing is
        // registered or removed.
        if (mNotifyChangeListener != null) {
            mTranscriptModel.addNotifyChangeListener(mNotifyChangeListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNotifyChangeListener != null) {
            mTranscriptModel.removeNotifyChangeListener(mNotifyChangeListener);
        }
    }
}
