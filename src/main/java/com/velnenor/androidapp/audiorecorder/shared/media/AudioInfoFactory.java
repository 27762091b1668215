/*
 * Builds an AudioInfo by probing an audio source with Android media APIs. The last track's
 * MediaFormat comes from MediaExtractor and the duration comes separately from
 * MediaMetadataRetriever. Both choose how to open the source by the same rules: a URL with no
 * authority is a plain path, document URIs and URIs without headers go through the Context, and
 * anything else uses the URL with its headers. A missing MIME type falls back to the file
 * extension, and a bit rate estimated from size, duration and channels picks the AudioFormat.
 * Failures are swallowed, leaving zero channels or zero duration, which AudioInfo.isValid rejects.
 */
package com.velnenor.androidapp.audiorecorder.shared.media;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

import java.io.IOException;
import java.util.Map;

/**
 * Factory for AudioInfo.
 */
public final class AudioInfoFactory {
    public static final int BYTE_SIZE_IN_BITS = 8;
    public static final int K_HERTZ = 1000;
    private static final float MILLISECOND = 1000f;

    /**
     * Creates AudioInfo for specified audio file.
     *
     * @param context context
     * @param fileLocation the path or Uri to an audio file
     * @param fileName filename
     * @param fileSize size in bytes
     * @param dateAdded timestamp
     * @return created AudioInfo
     */
    public AudioInfo create(Context context, FileLocation fileLocation, String fileName, long fileSize, long dateAdded) {
        // Null when the source can't be opened or has no tracks.
        MediaFormat mediaFormat = getMediaFormat(context, fileLocation);

        String mimetype = getMimeType(mediaFormat, fileName);

        // channel count
        short channels = (short) getIntegerProperty(mediaFormat, MediaFormat.KEY_CHANNEL_COUNT);
        long duration = getDuration(context, fileLocation);

        // file length in seconds
        int seconds = (int) Math.ceil(duration / MILLISECOND);
        if (seconds <= 0) {
            seconds = 1;
        }

        // The fallback of 2 applies only to the estimate; the stored channel count stays 0 when it
        // is unknown.
        short rateChannels = channels;
        if (rateChannels <= 0) {
            rateChannels = 2;
        }

        // Each step is integer division. For example, 960000 bytes over 60 s in stereo gives 8 *
        // 960000 / 1000 / 60 / 2 = 64.
        long sampleRate = BYTE_SIZE_IN_BITS * fileSize / K_HERTZ / seconds / rateChannels;

        // bit rate in kilobits per second per channel
        AudioFormat format = AudioFormat.fromMimeType(mimetype, sampleRate);

        return new AudioInfo(format, fileName, duration, channels, fileSize, dateAdded);
    }

    private String getProperty(MediaFormat format, String key) {
        // Null when the format is null, the key is empty or the key is absent.
        return hasKey(format, key) ? format.getString(key) : null;
    }

    /**
     * Returns integer property with specified name. 0 will be returned if no integer property
     * with specified name exists.
     * @param format media format
     * @param key key
     * @return integer property with specified name or 0 in case of error
     */
    private int getIntegerProperty(MediaFormat format, String key) {
        return hasKey(format, key) ? format.getInteger(key) : 0;
    }

    /**
     * The extractor's MIME type wins; otherwise the text after the last dot picks a container, so
     * "rec.wav" looks up "wav". A name without a dot gives index 0 and skips the fallback.
     */
    private String getMimeType(MediaFormat mediaFormat, String fileName) {
        String mimetype = getProperty(mediaFormat, MediaFormat.KEY_MIME);
        int index = fileName.lastIndexOf(".") + 1;

        if (TextUtils.isEmpty(mimetype) && index > 0) {
            mimetype = AudioFormat.fromContainer(fileName.substring(index)).mimeType();
        }

        return mimetype;
    }

    private long getDuration(Context context, FileLocation fileLocation) {
        long duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            String path = fileLocation.getUrl();
            Uri uri = Uri.parse(path);
            String authority = uri.getAuthority();
            Map<String, String> headers = fileLocation.getHeaders();

            // The source is chosen the same way as in getMediaFormat.
            if (TextUtils.isEmpty(authority)) {
                mmr.setDataSource(path);
            } else if (DocumentFile.isDocumentUri(context, uri)) {
                mmr.setDataSource(context, uri);
            } else if (headers.isEmpty()) {
                mmr.setDataSource(context, uri);
            } else {
                mmr.setDataSource(path, headers);
            }

            String strDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // Any non-numeric value keeps the duration at 0, and so does any RuntimeException
            // raised while opening or reading the source.
            if (TextUtils.isDigitsOnly(strDuration)) {
                duration = Long.parseLong(strDuration);
            }
        } catch (RuntimeException ignored) {
        } finally {
            try {
                // release is declared to throw IOException; ignoring it lets the duration found so
                // far still be returned.
                mmr.release();
            } catch (IOException ignored) {
            }
        }

        return duration;
    }

    private boolean hasKey(MediaFormat format, String key) {
        // Guards every property read, so a null format simply yields the default value.
        return format != null && !TextUtils.isEmpty(key) && format.containsKey(key);
    }

    private MediaFormat getMediaFormat(Context context, FileLocation fileLocation) {
        MediaFormat mediaFormat = null;
        MediaExtractor mediaExtractor = new MediaExtractor();

        try {
            String fileName = fileLocation.getUrl();
            Uri uri = Uri.parse(fileName);
            String authority = uri.getAuthority();
            Map<String, String> headers = fileLocation.getHeaders();

            if (TextUtils.isEmpty(authority)) {
                mediaExtractor.setDataSource(fileName);
            } else if (DocumentFile.isDocumentUri(context, uri)) {
                mediaExtractor.setDataSource(context, uri, null);
            } else if (headers.isEmpty()) {
                mediaExtractor.setDataSource(context, uri, null);
            } else {
                mediaExtractor.setDataSource(fileName, headers);
            }

            if (mediaExtractor.getTrackCount() > 0) {
                // The last track is taken; for a file with a single audio track, that is the only
                // one.
                mediaFormat = mediaExtractor.getTrackFormat(mediaExtractor.getTrackCount() - 1);
            }
        } catch (RuntimeException | IOException ignored) {
        } finally {
            // The extractor is released whether probing succeeded or not.
            mediaExtractor.release();
        }

        return mediaFormat;
    }
}
