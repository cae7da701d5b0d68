package com.elnoren.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

/**
 * Records one AMR-WB segment with MediaRecorder (each file starts with the 9-byte "#!AMR-WB\n"
 * header, which the record manager skips when it appends segments). {@link #getDurationMillis}
 * ends the segment and returns its length; it returns {@link #NO_PERMISSION} when the file holds
 * no audio after the header, as when the microphone was not granted.
 */
public class Recorder {
    public static final int NO_PERMISSION = 401;
    private static final int AMR_HEADER = 9;

    private final Handler handler;
    private MediaRecorder mediaRecorder;
    private String filePath;
    private long startTime;
    private boolean started;

    public Recorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts a segment in dir (the app's "record" folder when null) named fileName.amr; check
     * {@link #isStarted} afterwards.
     */
    public void start(String dir, String fileName, Context context) {
        release();
        File folder = dir != null ? new File(dir) : defaultDir(context);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        filePath = new File(folder, fileName + ".amr").getAbsolutePath();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            startTime = System.currentTimeMillis();
            started = true;
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    static File defaultDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "record");
    }

    public boolean isStarted() {
        return started;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Ends the running segment; its length in ms, 0 when none ran, or NO_PERMISSION. */
    public long getDurationMillis() {
        if (!started) {
            return 0;
        }
        long duration = System.currentTimeMillis() - startTime;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no valid audio was recorded
            duration = 0;
        }
        release();
        File file = filePath == null ? null : new File(filePath);
        if (file == null || file.length() <= AMR_HEADER) {
            return NO_PERMISSION;
        }
        return duration;
    }

    public void release() {
        started = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.release();
            } catch (Exception ignored) {
            }
            mediaRecorder = null;
        }
    }
}
