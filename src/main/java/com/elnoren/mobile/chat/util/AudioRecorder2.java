package com.elnoren.mobile.chat.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;

/**
 * Records from the microphone as raw 16-bit mono PCM at 8000 Hz (what the speech service takes): prepare starts
 * recording, stop ends it and hands the recorded chunks to the callback, on the recording thread.
 */
public class AudioRecorder2 {
    public static final int SAMPLE_RATE = 8000;

    public interface RecordCallback {
        void onRecordFinished(ArrayList<byte[]> datas);
    }

    private static final AudioRecorder2 instance = new AudioRecorder2();

    private String filePath;
    private RecordCallback recordCallback;
    private volatile boolean recording;
    private volatile Thread thread;

    private AudioRecorder2() {
    }

    public static AudioRecorder2 getInstance() {
        return instance;
    }

    /** Where the caller keeps the recording (the chunks are handed back; this recorder writes no file). */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts recording; a recording already running goes on. The callback hears null if the microphone fails. */
    public synchronized void prepare() {
        if (recording) {
            return;
        }
        recording = true;
        final Thread previous = thread;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException ignored) {
                    }
                }
                record();
            }
        }, "AudioRecorder2");
        thread.start();
    }

    /** Ends the recording; the callback then hears the chunks. */
    public synchronized void stop() {
        recording = false;
    }

    /** The same as prepare, under the name the voice player calls. */
    public void start() {
        prepare();
    }

    /** Lets go of the microphone: a recording still running ends. */
    public void release() {
        stop();
    }

    private void record() {
        ArrayList<byte[]> chunks = new ArrayList<>();
        AudioRecord audioRecord = null;
        try {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 1024);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            while (recording && thread == Thread.currentThread()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    byte[] chunk = new byte[read];
                    System.arraycopy(buffer, 0, chunk, 0, read);
                    chunks.add(chunk);
                }
            }
        } catch (Exception e) {
            chunks = null;
        } finally {
            synchronized (this) {
                if (thread == Thread.currentThread()) {
                    recording = false;
                }
            }
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception ignored) {
                }
                audioRecord.release();
            }
        }
        RecordCallback callback = recordCallback;
        if (callback != null) {
            callback.onRecordFinished(chunks);
        }
    }
}
