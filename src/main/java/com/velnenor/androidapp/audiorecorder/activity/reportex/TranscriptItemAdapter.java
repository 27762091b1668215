/*
 * Binds transcript rows of a list to a reused row's views. update sets the title, decrypts the
 * stored transcript with the row's AES key and IV, joins its words into text and shows it, caching
 * the result against the encrypted string so that rebinding the same transcript skips the work.
 * The three-argument update also switches between the checkbox and the icon with the more button
 * for multiple selection. The more button looks the transcript up again by id and posts an event
 * carrying it on the default event bus.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptUtils.TranscriptData;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.TranscriptMoreEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.model.TranscriptTimelineEntry;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.audiorecorder.shared.security.EncryptionTools;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ItemAdapter filling one row of the transcripts list: the title, the beginning of the
 * transcribed text, and the more button or, in multiple selection, the checkbox.
 */
public class TranscriptItemAdapter implements ItemAdapter<TimelineEntry> {

    private final FragmentActivity mActivity;

    private final TranscriptsListViewHolder mViewHolder;

    /**
     * The row currently bound; the more button reads it at click time, so it follows rebinding.
     */
    private TranscriptTimelineEntry mEntry;

    /**
     * The encrypted text whose plain text is in {@link #mPlainText}, so a row bound again to the
     * same transcript is not decrypted again.
     */
    private String mDecryptedFrom;

    /**
     * Plain text decrypted from mDecryptedFrom, or null when decryption failed.
     */
    private String mPlainText;

    /**
     * Constructor.
     *
     * @param activity   the activity of the list
     * @param viewHolder the views of the row
     */
    public TranscriptItemAdapter(@NonNull FragmentActivity activity,
                                 @NonNull TranscriptsListViewHolder viewHolder) {
        mActivity = activity;
        mViewHolder = viewHolder;
        mViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is bound yet, or the bound row has no id.
                if (mEntry == null || mEntry.getId() == null) {
                    return;
                }
                Transcript transcript = AuReApp.getModel().getTranscriptionModel()
                        .getTranscript(mEntry.getId());
                // A transcript deleted since the list loaded has no options.
                if (transcript != null) {
                    EventBus.getDefault().post(new TranscriptMoreEvent(transcript));
                }
            }
        });
    }

    @Override
    public void update(Context context, TimelineEntry entry) {
        if (!(entry instanceof TranscriptTimelineEntry)) {
            // Entries of any other type leave the views untouched.
            return;
        }
        mEntry = (TranscriptTimelineEntry) entry;
        mViewHolder.title.setText(mEntry.getTitle());

        String encrypted = mEntry.getEncryptedTranscript();
        // Only the last encrypted string is cached, so binding X, then Y, then X decrypts X twice.
        // TextUtils.equals treats two nulls as equal, so a first bind with no encrypted text shows
        // null text without decrypting.
        if (!TextUtils.equals(encrypted, mDecryptedFrom)) {
            mPlainText = decrypt(mActivity, mEntry);
            mDecryptedFrom = encrypted;
        }
        // The entry receives the plain text as well, which is null when decryption failed.
        mEntry.setTranscript(mPlainText);
        mViewHolder.label.setText(mPlainText);
    }

    /**
     * Fills the row, showing the checkbox instead of the icon and more button while in multiple
     * selection.
     *
     * @param context           the context of the list
     * @param entry             the transcript row
     * @param multipleSelection whether the list is in multiple selection
     */
    public void update(Context context, TimelineEntry entry, boolean multipleSelection) {
        update(context, entry);
        // INVISIBLE rather than GONE keeps each view's space, so the row layout does not shift
        // when the mode changes.
        mViewHolder.checkBox.setVisibility(multipleSelection ? View.VISIBLE : View.INVISIBLE);
        mViewHolder.transIcon.setVisibility(multipleSelection ? View.INVISIBLE : View.VISIBLE);
        mViewHolder.moreButton.setVisibility(multipleSelection ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Decrypts the transcript of the row and joins its words, or gives null when that fails.
     */
    @Nullable
    private String decrypt(@NonNull Context context, @NonNull TranscriptTimelineEntry entry) {
        // Without an IV nothing can be decrypted.
        if (entry.getAesIv() == null) {
            return null;
        }
        String json = EncryptionTools.decryptAES(
                EncryptionTools.decryptAESKey(context, entry.getAesKey()),
                Base64.decode(entry.getAesIv(), Base64.DEFAULT),
                entry.getEncryptedTranscript());
        if (json == null) {
            return null;
        }
        try {
            TranscriptData data = new Gson().fromJson(json, TranscriptData.class);
            // A JSON without words gives no text; missing speakers are read as an empty list.
            if (data == null || data.words == null) {
                return null;
            }
            List<Integer> speakers = data.speakers != null
                    ? Arrays.asList(data.speakers) : new ArrayList<Integer>();
            return TranscriptUtils.getTranscription(Arrays.asList(data.words), speakers).trim();
        } catch (JsonParseException e) {
            // Malformed JSON shows as no text instead of failing the whole list.
            return null;
        }
    }

    @Override
    public void release() {
        // Nothing is held beyond the views of the row.
    }
}
