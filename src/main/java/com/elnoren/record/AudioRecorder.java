package com.elnoren.record;

import android.content.Context;
import android.os.Handler;

/**
 * The recorder of the older record manager: {@link #prepare} names the segment, {@link #start}
 * records it (AMR-WB, see {@link Recorder}), {@link #getDurationMillis} ends it.
 */
public class AudioRecorder {
    private final Recorder recorder;
    private String dir;
    private String name;
    private Context context;

    public AudioRecorder(Handler handler) {
        recorder = new Recorder(handler);
    }

    public void prepare(String dir, String name, Context context) {
        this.dir = dir;
        this.name = name;
        this.context = context;
    }

    /** Starts the prepared segment; false when recording could not start. */
    public boolean start() {
        if (name == null || context == null) {
            return false;
        }
        recorder.start(dir, name, context);
        return recorder.isStarted();
    }

    /** The path of the current segment file. */
    public String getDirectoryPath() {
        return recorder.getFilePath();
    }

    public long getDurationMillis() {
        return recorder.getDurationMillis();
    }

    public void reset() {
        recorder.release();
    }
}
