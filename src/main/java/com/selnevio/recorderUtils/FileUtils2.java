/*
 * Joins recorded segment files, puts a WAV header on raw PCM, encodes WAV to AAC in an MPEG-4 file
 * and deletes files. mergeFiles writes into the record folder given by PathUtils and then deletes
 * its inputs. convertPcmToWav builds its 44-byte header with wavHeader, putAscii and putLe. Both
 * use copy, which closes its input stream. Errors while copying or encoding are logged and
 * returned as false.
 */
package com.selnevio.recorderUtils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * File work of the voice recorder: joining recorded segments, raw PCM (44.1 kHz mono 16-bit, as
 * AudioRecorder records it) to WAV, WAV to AAC in an m4a, and deleting files.
 */
public class FileUtils2 {
    private static final String TAG = "FileUtils2";
    /**
     * Used in the WAV header, and as the fallback rate when the WAV track states none.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;

    private FileUtils2() {
    }

    /**
     * Joins the segment files (ADTS AAC, which can be joined byte by byte) in list order into the
     * record file named after the first segment, then deletes the segments.
     */
    public static boolean mergeFiles(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        // Example: a first segment "/x/segments/abc.aac" gives the target record/abc.aac. A name
        // with no dot, or with only a leading dot such as ".aac", keeps the whole name and gets no
        // extension.
        String name = new File(paths.get(0)).getName();
        int dot = name.lastIndexOf('.');
        String target = PathUtils.getFilePath(dot > 0 ? name.substring(0, dot) : name,
                dot > 0 ? name.substring(dot) : "");
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            for (String path : paths) {
                File file = new File(path);
                // Missing segments are skipped, not treated as errors.
                if (!file.exists()) {
                    continue;
                }
                // copy closes each input stream itself.
                copy(new FileInputStream(file), out);
            }
        } catch (IOException e) {
            Log.e(TAG, "mergeFiles", e);
            return false;
        } finally {
            closeQuietly(out);
        }
        // Segments are deleted only after every copy succeeded; on failure they are kept and false
        // is returned.
        deleteFiles(paths);
        return true;
    }

    /** Same as {@link #convertPcmToWav}. */
    public static boolean pcmToWav(String pcmPath, String wavPath, boolean deletePcm) {
        return convertPcmToWav(pcmPath, wavPath, deletePcm);
    }

    /** Writes the PCM file with a WAV header in front; deletes the PCM file when asked and done. */
    public static boolean convertPcmToWav(String pcmPath, String wavPath, boolean deletePcm) {
        File pcm = new File(pcmPath);
        // With no PCM file the result is false and nothing is written.
        if (!pcm.exists()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(pcm);
            out = new FileOutputStream(wavPath);
            // The header is sized from the PCM file's length, so it matches the data copied after
            // it.
            out.write(wavHeader(pcm.length()));
            // copy closes the input, so in is cleared afterwards and the finally block does not
            // close it a second time.
            copy(in, out);
            in = null;
        } catch (IOException e) {
            Log.e(TAG, "convertPcmToWav", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        if (deletePcm) {
            // The PCM file is removed only after a successful conversion.
            pcm.delete();
        }
        return true;
    }

    /** Encodes the WAV's PCM to AAC and writes it into an m4a (MPEG-4) file. */
    public static boolean convertWavToM4a(String wavPath, String m4aPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(wavPath);
            // Track 0 is taken as the audio track. The rate and channel count fall back to 44100
            // and mono if the format omits them.
            MediaFormat input = extractor.getTrackFormat(0);
            extractor.selectTrack(0);
            int sampleRate = input.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                    ? input.getInteger(MediaFormat.KEY_SAMPLE_RATE) : SAMPLE_RATE;
            int channels = input.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                    ? input.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : CHANNELS;
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // 64 kbit/s AAC-LC; the max input size caps the bytes in each input buffer.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(m4aPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = -1;
            boolean inputDone = false;
            boolean outputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!outputDone) {
                if (!inputDone) {
                    // Timeouts of 10000 µs keep the loop alternating between feeding input and
                    // draining output.
                    int index = encoder.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(index);
                        buffer.clear();
                        int size = extractor.readSampleData(buffer, 0);
                        // readSampleData returns a negative size once the WAV is exhausted. An
                        // empty buffer flagged end-of-stream then tells the encoder to flush.
                        if (size < 0) {
                            encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            encoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = encoder.dequeueOutputBuffer(info, 10000);
                // The muxer can start only once the encoder reports its output format, so the
                // track is added and the muxer started here.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                } else if (out >= 0) {
                    ByteBuffer data = encoder.getOutputBuffer(out);
                    // Codec-config buffers are not written as samples; the format passed to
                    // addTrack already carries that data.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }
                    // Output that arrives before the muxer has a track is dropped.
                    if (info.size > 0 && track >= 0) {
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        muxer.writeSampleData(track, data, info);
                    }
                    encoder.releaseOutputBuffer(out, false);
                    // The loop ends when the encoder hands back the end-of-stream flag.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            // True only if the muxer received a track, that is, was started.
            return track >= 0;
        } catch (Exception e) {
            Log.e(TAG, "convertWavToM4a", e);
            return false;
        } finally {
            extractor.release();
            if (encoder != null) {
                try {
                    // stop can throw, for example when the muxer never started; release still
                    // follows.
                    encoder.stop();
                } catch (Exception ignored) {
                }
                encoder.release();
            }
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception ignored) {
                }
                muxer.release();
            }
        }
    }

    /**
     * A null list and null entries are skipped; a failed delete is not reported.
     */
    public static void deleteFiles(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    private static byte[] wavHeader(long pcmLength) {
        // 44100 × 1 × 16 / 8 = 88200 bytes per second.
        long byteRate = (long) SAMPLE_RATE * CHANNELS * BITS / 8;
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        // One second of PCM (88200 bytes) gives 88236.
        long riffLength = pcmLength + 36;
        // 44 bytes: a 12-byte RIFF header, a 24-byte fmt chunk and an 8-byte data chunk header.
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putLe(h, 4, riffLength, 4);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        // 16 is the size of the fmt chunk and 1 marks uncompressed PCM. Block align below is 1 ×
        // 16 / 8 = 2 bytes per frame.
        putLe(h, 16, 16, 4);
        putLe(h, 20, 1, 2);
        putLe(h, 22, CHANNELS, 2);
        putLe(h, 24, SAMPLE_RATE, 4);
        putLe(h, 28, byteRate, 4);
        putLe(h, 32, CHANNELS * BITS / 8, 2);
        putLe(h, 34, BITS, 2);
        putAscii(h, 36, "data");
        putLe(h, 40, pcmLength, 4);
        return h;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putLe(byte[] b, int at, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Little-endian, low byte first, keeping the given number of low bytes. Example: 88200
            // (0x15888) in 4 bytes becomes 0x88, 0x58, 0x01, 0x00.
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The input is closed here whether the copy succeeds or fails; the callers rely on
            // this.
            in.close();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        // null is accepted, and errors on close are ignored.
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
