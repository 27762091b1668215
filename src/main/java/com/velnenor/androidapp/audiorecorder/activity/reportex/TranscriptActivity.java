/*
 * Opens one transcript: startActivity puts its id into the Intent, and onCreate passes that id to
 * a new TranscriptFragment placed in the fragment container, on the first creation only. The
 * action bar shows an up arrow that simply finishes the activity.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.AureActivity;

/**
 * Shows the words of one transcript, hosting a {@link TranscriptFragment}.
 */
public class TranscriptActivity extends AureActivity {

    /**
     * Intent extra key that startActivity writes and onCreate reads back as a long.
     */
    private static final String TRANSCRIPT_ID = "transcriptId";

    /**
     * Starts the activity for the given transcript.
     *
     * @param context      used to start the activity
     * @param transcriptId the id of the transcript to show
     */
    public static void startActivity(@NonNull Context context, long transcriptId) {
        Intent intent = new Intent(context, TranscriptActivity.class)
                .putExtra(TRANSCRIPT_ID, transcriptId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            // A missing extra reads as -1, which matches no transcript.
            long transcriptId = getIntent().getLongExtra(TRANSCRIPT_ID, -1L);
            // commitAllowingStateLoss does not throw if the activity state was already saved; in
            // that case the transaction may be lost on recreation.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, TranscriptFragment.newInstance(transcriptId))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void setUpActionbar() {
        super.setUpActionbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns to the screen the transcript was opened from.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentViewId() {
        // The layout must hold R.id.fragment_container, where onCreate places the fragment.
        return R.layout.activity_transcript;
    }
}
