package com.elnoren.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

/**
 * Records one voice message with MediaRecorder. startRecording takes the output format, audio
 * encoder, sampling rate and bit rate (MediaRecorder's constants, e.g. 3 and 1 for AMR-NB); while
 * recording, the handler gets the loudness as msg.what, 0 to 13, ten times a second.
 * stopRecording returns the length in whole seconds, or {@link Recorder#NO_PERMISSION} when the
 * file holds no audio, as when the microphone was not granted.
 */
public class VoiceRecorder {
    private static final int MAX_LEVEL = 13;

    private final Handler handler;
    private MediaRecorder mediaRecorder;
    private File file;
    private String fileName;
    private long startTime;
    private boolean recording;

    private final Runnable levelTask = new Runnable() {
        @Override
        public void run() {
            if (!recording || mediaRecorder == null) {
                return;
            }
            try {
                int level = mediaRecorder.getMaxAmplitude() * MAX_LEVEL / 0x7FFF;
                handler.sendEmptyMessage(level);
            } catch (RuntimeException ignored) {
            }
            handler.postDelayed(this, 100);
        }
    };

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts recording into dir (the app's "record" folder when null) as name plus the start time;
     * throws when the microphone cannot be opened.
     */
    public void startRecording(String dir, String name, Context context, int outputFormat,
                               int audioEncoder, int samplingRate, int bitRate) throws Exception {
        if (recording) {
            discard();
        }
        File folder = dir != null ? new File(dir) : Recorder.defaultDir(context);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        startTime = System.currentTimeMillis();
        fileName = name + startTime + ".amr";
        file = new File(folder, fileName);
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(outputFormat);
            mediaRecorder.setAudioEncoder(audioEncoder);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(samplingRate);
            mediaRecorder.setAudioEncodingBitRate(bitRate);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            discard();
            throw e;
        }
        recording = true;
        handler.post(levelTask);
    }

    /** Ends the recording and keeps the file; its length in seconds, or NO_PERMISSION. */
    public int stopRecording() {
        if (!recording) {
            return 0;
        }
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no valid audio was recorded
            seconds = 0;
        }
        release();
        if (file == null || !file.exists() || file.length() == 0) {
            return Recorder.NO_PERMISSION;
        }
        return seconds;
    }

    /** Ends the recording and deletes its file. */
    public void cancelRecording() {
        discard();
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    /** The file name of the last recording started for name. */
    public String getVoiceFileName(String name) {
        return fileName;
    }

    private void discard() {
        if (recording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
            }
        }
        release();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    private void release() {
        recording = false;
        handler.removeCallbacks(levelTask);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.release();
            } catch (Exception ignored) {
            }
            mediaRecorder = null;
        }
    }
}
