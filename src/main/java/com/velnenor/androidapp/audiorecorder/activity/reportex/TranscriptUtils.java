package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extracts the full transcription from a transcription data file.
 */
public class TranscriptUtils {

    /**
     * Defines a word as used in transcriptions.
     */
    public static class Word {
        String name;
        double start;
        double end;
        double startSample;
        double endSample;
        double pause;

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Word)) {
                return false;
            }

            Word word = (Word) o;
            return name.equals(word.name)
                    && start == word.start
                    && end == word.end
                    && startSample == word.startSample
                    && endSample == word.endSample
                    && pause == word.pause;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(
                    new Object[] {name, start, end, startSample, endSample, pause});
        }
    }

    /**
     * Helper class to parse the transcript JSON to fetch speakers and words lists.
     */
    public static class TranscriptData {
        public Word[] words;
        public Integer[] speakers;
    }

    /**
     * Length 2 here and length 1 in WORD_DIVIDER are what the selection offset arithmetic in
     * TranscriptSelectionCallback assumes.
     */
    public static final String SPEAKER_DIVIDER = "\n\n";
    public static final String WORD_DIVIDER = " ";

    /**
     * Extracts the full transcription from a transcript
     *
     * @param context context for decrypting.
     * @param transcript transcript object used for fetching.
     * @return full transcription.
     */
    public static String getTranscription(Context context, Transcript transcript) {
        Gson gson = new Gson();
        TranscriptData data = gson.fromJson(
                transcript.getDecryptedTranscript(context), TranscriptData.class);
        // Throws if the JSON lacks a words or speakers array, since Arrays.asList is given null.
        ArrayList<Word> words = new ArrayList(Arrays.asList(data.words));
        ArrayList<Integer> speakers = new ArrayList(Arrays.asList(data.speakers));
        return getTranscription(words, speakers);
    }

    /**
     * Extracts the full transcription from words and speakers list.
     *
     * @param words words used for extracting.
     * @param speakers speakers used for extracting.
     * @return full transcription.
     */
    public static String getTranscription(@NonNull List<Word> words,
                                          @NonNull List<Integer> speakers) {
        StringBuilder text = new StringBuilder();
        int i = 0;
        for (Word word : words) {
            text.append(word.name);
            // Each index in speakers marks a word after which a speaker change follows, so the
            // blank-line divider replaces the single space there; the last word is still followed
            // by a divider.
            if (speakers.contains(i)) {
                text.append(SPEAKER_DIVIDER);
            } else {
                text.append(WORD_DIVIDER);
            }
            ++i;
        }
        return text.toString();
    }
}
