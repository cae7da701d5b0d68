package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selnevio.recorderUtils.AudioRecorder;

/**
 * Keeps a voice note's recording going while its editor is away: the bound editor starts, pauses
 * and stops the AudioRecorder through it. An intent with STOP_SERVICE_ACTION stops the recording
 * and the service; StopRecordServiceReceiver hears the same action.
 */
public class RecorderService extends Service {

    public static final String STOP_SERVICE_ACTION = "com.selnevio.recordereditor.action.STOP_RECORD_SERVICE";

    /** The recorder's states, as AudioRecorder.Status names them. */
    public enum Status {
        STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_PAUSE, STATUS_STOP
    }

    private final RecorderBinder binder = new RecorderBinder();
    private AudioRecorder recorder;
    private String outputPath;

    public class RecorderBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && STOP_SERVICE_ACTION.equals(intent.getAction())) {
            stopRecord();
            sendBroadcast(new Intent(STOP_SERVICE_ACTION).setPackage(getPackageName()));
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    /** Prepares the recorder for a note's file name (baseName), if it is not recording already. */
    public void prepare(String baseName) {
        if (recorder == null) {
            recorder = new AudioRecorder(this);
        }
        if (recorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY) {
            recorder.prepare(baseName);
        }
    }

    /** Starts or resumes recording into path. */
    public void startRecord(String path) {
        if (recorder != null) {
            outputPath = path;
            recorder.startRecord(path);
        }
    }

    public void pauseRecording() {
        if (recorder != null) {
            recorder.pauseRecord();
        }
    }

    public void stopRecord() {
        if (recorder != null) {
            recorder.stopRecord(outputPath);
        }
    }

    public AudioRecorder getRecorder() {
        return recorder;
    }

    public Status getStatus() {
        if (recorder == null) {
            return Status.STATUS_NO_READY;
        }
        return Status.valueOf(recorder.getStatus().name());
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }
}
