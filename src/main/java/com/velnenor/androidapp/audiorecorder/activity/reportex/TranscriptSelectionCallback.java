/*
 * Adds Play and Share actions to a transcript TextView's selection menu, mapping the selected
 * characters back to transcript words. getSelectedWords rebuilds the character offsets the text is
 * laid out with: each word is followed by a one-character space, or by a two-character speaker
 * break when its index is in the speaker list. Play sends the first word's start and the last
 * word's end to the main player. Share turns the same words back into text and, while the
 * recording still exists, has its provider crop the audio, opening the share chooser once the crop
 * finishes.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptUtils.Word;
import com.velnenor.androidapp.audiorecorder.provider.MobileProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback class for TextView text selection. Should be used to be able to play segments
 * and share text from transcript views when selecting text inside them.
 */
class TranscriptSelectionCallback implements ActionMode.Callback {

    private final Context mContext;
    private final TranscriptFragment mTranscriptFragment;

    private final String mPlayTitle;
    private final String mShareTitle;

    /**
     * Words in transcript order; the view's text must match them as
     * TranscriptUtils.getTranscription lays them out, or the offsets in getSelectedWords drift.
     */
    private final List<Word> mWords;
    /**
     * Word indices after which a speaker break follows instead of a space.
     */
    private final List<Integer> mSpeakers;
    private final Transcript mTranscript;
    private final TextView mTranscriptView;
    /**
     * Computed once here, so it decides whether Play is offered for this callback's whole life,
     * even if the entry is removed later.
     */
    private final boolean mEntryRemains;

    TranscriptSelectionCallback(TranscriptFragment fragment,
                                @NonNull Context context,
                                @NonNull TextView textView, @NonNull List<Word> words,
                                @NonNull List<Integer> speakers, @NonNull Transcript transcript) {
        mTranscriptFragment = fragment;
        mContext = context;
        mPlayTitle = context.getString(R.string.AURE_TRANSCRIPT_PLAY);
        mShareTitle = context.getString(R.string.AURE_TRANSCRIPT_SHARE);

        mTranscriptView = textView;
        mTranscript = transcript;

        mWords = words;
        mSpeakers = speakers;
        mEntryRemains = AuReApp.getModel().getEntryModel()
                .getEntry(transcript.getEntryId()) != null;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false stops the action mode from starting, so no menu appears while the media
        // player is enabled.
        if (AuReApp.getMediaPlayerAPI().isEnabled()) {
            return false;
        }
        if (mEntryRemains) {
            menu.add(mPlayTitle);
        }
        menu.add(mShareTitle);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mTranscriptFragment.showFABButton(false, true);
        // Removes the system Select all and Cut items, and the system Share item from Android M,
        // where that id exists, so it does not sit beside this class's Share.
        menu.removeItem(android.R.id.selectAll);
        menu.removeItem(android.R.id.cut);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            menu.removeItem(android.R.id.shareText);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Items are matched by title because they were added without ids.
        String title = item.getTitle().toString();
        if (mPlayTitle.equals(title)) {
            onPlayClicked();
        } else if (mShareTitle.equals(title)) {
            onShareClicked();
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Shows the floating button again that onPrepareActionMode hid.
        mTranscriptFragment.showFABButton(true, false);
    }

    private void onPlayClicked() {
        List<Word> words = getSelectedWords();
        if (words.size() == 0) {
            return;
        }
        Word start = words.get(0);
        Word end = words.get(words.size() - 1);

        Long id = mTranscript.getEntryId();
        Entry entry = AuReApp.getModel().getEntryModel().getEntry(id);

        // Multiplies the word times by 1000 and truncates them to int, e.g. start 1.25 and end 2.5
        // become 1250 and 2500.
        AuReApp.getMediaPlayerAPI().playMain(entry,
                (int) (start.start * 1000),
                (int) (end.end * 1000));
    }

    private void onShareClicked() {
        List<Word> words = getSelectedWords();

        // As in onPlayClicked, an empty selection shares nothing.
        if (words.size() == 0) {
            return;
        }
        Word start = words.get(0);
        Word end = words.get(words.size() - 1);

        // Rebuilds text for the chosen words only, with speaker breaks rebased onto the sublist.
        String selectedTranscription = TranscriptUtils.getTranscription(
                words, getSelectedSpeakers(start, end));
        if (mEntryRemains) {
            Long id = mTranscript.getEntryId();
            Entry entry = AuReApp.getModel().getEntryModel().getEntry(id);
            // Looked up again because the entry may have gone since mEntryRemains was computed; in
            // that case only the text is shared.
            if (entry == null) {
                shareText(selectedTranscription);
                return;
            }
            MobileProvider provider = AuReApp.getProviderManager().getProvider(
                    entry.getProviderType());
            // The second crop argument is the time trimmed from the end: the duration divided by
            // 1000.0, less the last word's end, e.g. 60000 and 42.5 give 17.5. Sharing waits for
            // the listener.
            provider.crop(entry, start.start,
                    (entry.getDuration() / 1000.0 - end.end)).addListener(
                    new ShareCropRequestListener(provider,
                                                 selectedTranscription));
        } else {
            shareText(selectedTranscription);
        }
    }

    private List<Word> getSelectedWords() {
        // Without focus the whole text counts as selected. With focus the bounds are ordered,
        // because a selection can run backwards, and clamped at 0.
        int end = mTranscriptView.getText().length();
        int start = 0;
        if (mTranscriptView.isFocused()) {
            int selectionStart = mTranscriptView.getSelectionStart();
            int selectionEnd = mTranscriptView.getSelectionEnd();
            start = Math.max(0, Math.min(selectionStart, selectionEnd));
            end = Math.max(0, Math.max(selectionStart, selectionEnd));
        }

        List<Word> words = new ArrayList<>();
        int i = 0;
        int offset = 0;
        boolean gotFirst = false;
        for (Word word : mWords) {
            // Runs once, at the first word beginning after the selection start, and adds the
            // previous word, so a selection starting mid-word includes that word; because the
            // first offset is 0, i is at least 1 here.
            if (offset > start && !gotFirst) {
                words.add(mWords.get(i - 1));
                gotFirst = true;
            }
            if (offset >= start && offset < end) {
                words.add(word);
                gotFirst = true;
            } else if (offset >= end) {
                break;
            }
            // Example: words hi, there, you with speaker index 0 give offsets 0, 4 and 10;
            // selecting 5 to 8 matches nothing at 0 or 4, then at 10 adds there through the check
            // above and stops.
            offset += word.name.length() + (mSpeakers.contains(i) ? 2 : 1);
            ++i;
        }

        return words;
    }

    private List<Integer> getSelectedSpeakers(@NonNull Word start, @NonNull Word end) {
        // These defaults apply when a word is not found. Because equals compares every field,
        // identical duplicates resolve to the last match for start and the first match for end.
        int startIndex = 0;
        int endIndex = mWords.size() - 1;
        int i = 0;
        for (Word word : mWords) {
            if (start.equals(word)) {
                startIndex = i;
            }
            if (end.equals(word)) {
                endIndex = i;
                break;
            }
            ++i;
        }

        List<Integer> speakers = new ArrayList<>();
        for (int speaker : mSpeakers) {
            // Only breaks strictly inside the range are kept, rebased to the sublist: with start
            // 3, end 7 and speakers 2, 5, 7, the result is 2.
            if (speaker > startIndex && speaker < endIndex) {
                speakers.add(speaker - startIndex);
            }
        }
        return speakers;
    }

    private void shareText(@NonNull String decrypted) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, decrypted);
        mContext.startActivity(
                Intent.createChooser(sendIntent, mContext.getText(R.string.AURE_TRANSCRIPT_SHARE)));
    }

    /**
     * Waits for the crop request; when it finishes, it shares the transcription text and then
     * deletes the cropped entry.
     */
    private static class ShareCropRequestListener implements ProviderRequest.RequestListener {

        private final MobileProvider mProvider;
        private final String mTranscription;

        ShareCropRequestListener(@NonNull MobileProvider provider,
                                 @NonNull String transcription) {
            mProvider = provider;
            mTranscription = transcription;
        }

        @Override
        public void onRequestUpdate(ProviderRequest request) {
            // Empty implementation for this request.
        }

        @Override
        public void onRequestFinished(ProviderRequest request) {
            // The returned URI serves as the cropped entry's id; if no entry matches, nothing is
            // shared or deleted.
            String id = request.getOperation().getReturnedUri();
            Entry entry = AuReApp.getModel().getEntryModel().getEntry(id);
            if (entry != null) {
                share(entry, mTranscription);
                mProvider.delete(entry);
            }
        }

        private void share(@NonNull Entry entry, @NonNull String decrypted) {
            Context context = mProvider.getContext();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, decrypted);
            // The provider's context is the application, so the chooser needs a task of its own.
            context.startActivity(
                    Intent.createChooser(
                            sendIntent,
                            context.getText(R.string.AURE_TRANSCRIPT_SHARE))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }
}
