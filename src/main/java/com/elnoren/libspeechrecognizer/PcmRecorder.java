/*
 * One shared recorder, handed out by getInstance, runs each recording on its own worker thread.
 * start and stop only change the recording flag and the thread field under the object lock; the
 * worker polls both and leaves its read loop when the flag is false or the field no longer names
 * it. A new worker first joins the one it replaces, so the old AudioRecord and file are closed
 * before new ones open. Results reach the listener through posts to the main looper.
 */
package com.elnoren.libspeechrecognizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records 16 kHz mono 16-bit PCM into a file on a background thread, one recording at a time.
 * Each buffer read goes to {@link RecordListener#onVolume} with its volume in dB; the end goes to
 * onFinished with the file and the recorded time in ms, a failure to onError. Callbacks run on the
 * main thread.
 */
public class PcmRecorder {
    private static final int SAMPLE_RATE = 16000;
    private static PcmRecorder instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the worker reads both without the lock while start, stop and the error path
     * write them.
     */
    private volatile boolean recording;
    private volatile Thread thread;

    public interface RecordListener {
        void onVolume(byte[] buffer, double volume);

        void onError(Throwable error);

        void onFinished(File file, long time);
    }

    private PcmRecorder() {
    }

    public static synchronized PcmRecorder getInstance() {
        if (instance == null) {
            instance = new PcmRecorder();
        }
        return instance;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Stops a running recording and starts one into the file. */
    public synchronized void start(final File file, final RecordListener listener) {
        // Read before stop clears the field; the new worker needs it to wait for the old one to
        // finish.
        final Thread previous = thread;
        stop();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException ignored) {
                    }
                }
                record(file, listener);
            }
        }, "PcmRecorder");
        thread.start();
    }

    public synchronized void stop() {
        recording = false;
        thread = null;
    }

    private void record(final File file, final RecordListener listener) {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        OutputStream out = null;
        long startTime = System.currentTimeMillis();
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            audioRecord.startRecording();
            // Taken again after startRecording, so the reported time leaves out file and recorder
            // setup.
            startTime = System.currentTimeMillis();
            byte[] buffer = new byte[bufferSize];
            // The identity check ends an old worker even when a quick new start has already set
            // recording back to true.
            while (recording && thread == Thread.currentThread()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IOException("AudioRecord read error " + read);
                }
                if (read == 0) {
                    // Nothing was read: skip the write and the callback and check the stop
                    // conditions again.
                    continue;
                }
                out.write(buffer, 0, read);
                // A copy, because buffer is refilled by the next read before the posted callback
                // runs.
                final byte[] chunk = new byte[read];
                System.arraycopy(buffer, 0, chunk, 0, read);
                final double volume = volumeOf(chunk);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onVolume(chunk, volume);
                        }
                    }
                });
            }
            final long time = System.currentTimeMillis() - startTime;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinished(file, time);
                    }
                }
            });
        } catch (final Throwable e) {
            synchronized (PcmRecorder.this) {
                // Only the current worker clears the flag, so a failing old worker cannot end a
                // recording that a later start began.
                if (thread == Thread.currentThread()) {
                    recording = false;
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            });
        } finally {
            if (audioRecord != null) {
                try {
                    // stop throws IllegalStateException when recording never started, as after the
                    // initialization check fails; release still runs.
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The mean square of the 16-bit samples in dB (0 for silence). */
    static double volumeOf(byte[] pcm) {
        long sum = 0;
        // Samples are little-endian 16-bit; an odd trailing byte is skipped both by the loop and
        // by this count.
        int samples = pcm.length / 2;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The low byte is masked to 0..255 while the high byte keeps its sign; bytes 0x00,
            // 0x01 give the sample 256.
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (long) sample * sample;
        }
        if (samples == 0 || sum == 0) {
            return 0;
        }
        // Example: a single sample of 256 gives a mean square of 65536 and 10·log10(65536) ≈ 48.2;
        // a full-scale 32767 gives about 90.3.
        return 10 * Math.log10((double) sum / samples);
    }
}
