package com.velnenor.androidapp.audiorecorder.reportex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.common.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class AudioCompressor {

    /**
     * Static and written by parseWavHeader, so concurrent encodes would share these values.
     */
    private static int sampleRate; // The sample rate of the wav file.
    private static int numChannels; // The number of channels of the wav file.

    // MPEG file extension.
    private static final String MPEG_AUDIO_FILE_EXTENSION = ".m4a";
    // MPEG audio MIME type.
    private static final String MPEG_AUDIO_MIME_TYPE = "audio/mp4a-latm";
    // Desired encoding bit-rate (compression level).
    private static final int   ENCODER_BITRATE = 96000;
    private static final int   ENCODER_BUFFER_SIZE = 16384;
    // Header "data" identifier which corresponds to the string "data".
    private static final int DATA_CHUNK_ID = 0x61746164;
    // Header "fmt " identifier which corresponds to the string "fmt ".
    private static final int FMT_CHUNK_ID  = 0x20746d66;

    /**
     * Method that recreates a new file name with an {@code MPEG_AUDIO_FILE_EXTENSION}.
     *
     * @return
     *      The changed file name as {@link String}.
     */
    public static String changeExtension(String fileName) {
        // The name must contain a dot; with none, p is -1 and substring throws.
        int p = fileName.lastIndexOf('.');
        return fileName.substring(0, p) + MPEG_AUDIO_FILE_EXTENSION;
    }

    /**
     * Method that encodes a wav file to m4a (MPEG/AAC) file format.
     *
     * @param context
     *      The current context as {@link Context}.
     * @param inputEntry
     *      The input wav file as {@link Entry}.
     *
     * @return
     *      The resulting compressed MPEG/AAC file as a {@link File}.
     */
    @SuppressLint("WrongConstant")
    public static File encodeWavToAAC(Context context, Entry inputEntry) {
        InputStream inputStream;
        MediaCodec encoder = null;
        String inputFilePath = AuReApp.getProviderManager()
                .retrieveFileLocation(inputEntry).getUrl();
        // Replaces only the last extension, e.g. "a.b.wav" becomes "a.b.m4a".
        String outputFilePath = changeExtension(inputFilePath);

        try {
            File inputFile = new File(inputFilePath);
            File outputFile;
            // If the file is referenced through a content URI
            if (inputFilePath.startsWith("content://"))
            {
                // A content URI has no real file path, so the output goes to the cache directory
                // under the entry's simple name.
                inputStream = context.getContentResolver()
                        .openInputStream(Uri
                                .parse(inputFilePath));
                outputFile = new File(context.getCacheDir(), inputEntry.getSimpleName() +
                        MPEG_AUDIO_FILE_EXTENSION);
            }
            else
            {
                inputStream = new FileInputStream(inputFile);
                outputFile = new File(outputFilePath);
            }

            // MediaMuxer writes to the path, so a leftover output file is removed first.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            // Get the sampleRate and the numChannels of the wav file.
            parseWavHeader(inputStream);

            long   presentationTimeUs = 0;
            int nBytesRead;
            int totalBytesRead = 0;

            // Setup the output file.
            MediaMuxer mediaMuxer = new MediaMuxer(outputFile.getAbsolutePath(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Setup the media format.
            MediaFormat outputFormat = MediaFormat.createAudioFormat(MPEG_AUDIO_MIME_TYPE,
                    sampleRate,
                    numChannels);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel
                    .AACObjectLC);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, ENCODER_BITRATE);
            outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, ENCODER_BUFFER_SIZE);

            // Setup the MPEG/AAC encoder.
            encoder = MediaCodec.createEncoderByType(MPEG_AUDIO_MIME_TYPE);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
            ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputTrackIndex = 0;
            byte[] outputBuffer = new byte[ENCODER_BUFFER_SIZE];
            // Despite its name, this is true while input remains and becomes false once end of
            // stream has been queued.
            boolean sawWavFileEnd = true;

            do {
                int inputChunk = 0;

                while (inputChunk != -1 && sawWavFileEnd) {
                    inputChunk = encoder.dequeueInputBuffer(5000);

                    if (inputChunk >= 0) {
                        ByteBuffer inputBuffer = encoderInputBuffers[inputChunk];
                        inputBuffer.clear();
                        // Reads up to the input buffer's limit into a scratch array of 16384
                        // bytes; a larger limit would overflow the array.
                        nBytesRead = inputStream.read(outputBuffer, 0, inputBuffer.limit());

                        // A read of -1 queues an empty buffer flagged end of stream so the encoder
                        // can flush.
                        if (nBytesRead == -1) {
                            encoder.queueInputBuffer(inputChunk,
                                    0,
                                    0,
                                    presentationTimeUs,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawWavFileEnd = false;
                            break;
                        } else {
                            // Microseconds per second, used to calculate the elapsed time.
                            final long  nSecToUs = 1000000;

                            totalBytesRead += nBytesRead;
                            inputBuffer.put(outputBuffer, 0, nBytesRead);

                            encoder.queueInputBuffer(inputChunk,
                                    0,
                                    nBytesRead,
                                    presentationTimeUs,
                                    0);

                            // Assumes 16-bit samples. With 88200 bytes read, 2 channels and 44100
                            // Hz, this gives 1000000 * 22050 / 44100 = 500000 us. The timestamp
                            // applies to the next buffer queued.
                            presentationTimeUs = nSecToUs * (totalBytesRead / (numChannels * 2)) /
                                    sampleRate;
                        }
                    }
                }

                int outputChunk = 0;

                while (outputChunk != -1) {
                    outputChunk = encoder.dequeueOutputBuffer(bufferInfo, 5000);

                    // Negative codes other than format-changed, such as a timeout, leave the loop
                    // until the next pass.
                    if (outputChunk >= 0) {
                        ByteBuffer chunkBuffer = encoderOutputBuffers[outputChunk];

                        chunkBuffer.position(bufferInfo.offset);
                        chunkBuffer.limit(bufferInfo.offset + bufferInfo.size);

                        // Codec config data is dropped because the muxer gets it through the track
                        // format.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 &&
                                bufferInfo.size != 0) {
                            encoder.releaseOutputBuffer(outputChunk, false);
                        } else {
                            mediaMuxer.writeSampleData(outputTrackIndex,
                                    encoderOutputBuffers[outputChunk],
                                    bufferInfo);
                            encoder.releaseOutputBuffer(outputChunk, false);
                        }
                    } else if (outputChunk == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        outputFormat = encoder.getOutputFormat();
                        outputTrackIndex = mediaMuxer.addTrack(outputFormat);
                        mediaMuxer.start();
                    }
                }
            } while (bufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            inputStream.close();
            mediaMuxer.stop();
            mediaMuxer.release();

            return outputFile;
        } catch (IOException e) {
            Log.get()
                    .e(e);
        } finally {
            if (encoder != null) {
                encoder.release();
            }
        }

        return null;
    }

    /**
     * Method that parse the {@link InputStream} and retrieve the sample rate and the number of
     * channels.
     * @param inputStream
     *      The wav file to be compressed as {@link InputStream}.
     *
     * @throws IOException
     *      if reading the stream fails.
     */
    private static void parseWavHeader(InputStream inputStream) throws IOException {
        // Only the first 16 bytes of the buffer are ever used; the name does not mean a read
        // count.
        int     nBytesRead = 4096;
        byte[] buffer = new byte[nBytesRead];

        // The 12-byte RIFF header is read and its values are not checked.
        inputStream.read(buffer, 0, 12);
        // Chunk 0
        long  chunkID        = getLE(buffer, 0, 4); // "RIFF"
        long  chunkSize      = getLE(buffer, 4, 4);
        long  format         = getLE(buffer, 8, 4); // "WAVE"

        while (true) {
            if (inputStream.read(buffer, 0, 8) == -1) {
                throw new IOException("No data chunk found in wav header");
            }
            chunkID = getLE(buffer, 0, 4);
            chunkSize = getLE(buffer, 4, 4);

            // RIFF chunks are padded to an even size, e.g. a size of 17 occupies 18 bytes.
            if (chunkSize % 2 == 1) {
                chunkSize++;
            }
            // Chunk ids are compared as little-endian ints of their four ASCII bytes.
            switch ((int) chunkID) {
                case FMT_CHUNK_ID:
                    // Read the fmt_ sub-chunk.
                    inputStream.read(buffer, 0, 16);
                    long audioFormat     = getLE(buffer, 0, 2);
                    numChannels  = (int) getLE(buffer, 2, 2);
                    sampleRate   = (int) getLE(buffer, 4, 4);
                    long blockAlign      = getLE(buffer, 12, 2);
                    long bitsPerSample   = getLE(buffer, 14, 2);
                    // The fmt chunk is 16 bytes for plain PCM; any extension bytes are skipped.
                    long extraBytes      = chunkSize - 16;

                    if (extraBytes > 0) {
                        inputStream.skip(extraBytes);
                    }
                    break;
                case DATA_CHUNK_ID:
                    // Returns with the stream at the first sample byte, which the encoder then
                    // reads directly.
                    return;
                default:
                    // Unknown chunks, such as LIST, are skipped whole. A stream ending before a
                    // data chunk ends the parse with an IOException.
                    inputStream.skip(chunkSize);
                    break;
            }
        }
    }

    /**
     * Method that reads an unsigned little-endian value from a byte buffer.
     *
     * @param buffer
     *      Data buffer as {@code byte[]}.
     * @param pos
     *      The buffer position.
     * @param nBytes
     *      Number of bytes of the value.
     *
     * @return
     *      The decoded value.
     */
    private static long getLE(byte[] buffer, int pos, int nBytes) {
        long  ret = 0;

        // The most significant byte is at the highest offset. For bytes 44 AC 00 00 this gives
        // 0xAC44 = 44100.
        ret = buffer[pos + nBytes - 1] & 0xff;

        for (int i = 0; i < nBytes - 1; i++) {
            ret <<= 8;
            ret += buffer[pos + nBytes - 2 - i] & 0xff;
        }

        return ret;
    }
}
