package com.elnoren.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.record.manager.RecordManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The media jobs. Voice recording opens as a web page's CLIENT_AUDIO_RECORD opens it
 * (AudioRecordProtocol starts AudioRecordActivity with "from" and "audioType"); the test starts there.
 * The microphone is Robolectric's MediaRecorder shadow, which writes nothing: the test writes the
 * segment's AMR bytes as the microphone would.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /** Holds the AsyncTasks started meanwhile (the recorder's on-screen clock): under Robolectric its
     * SystemClock.sleep returns at once, so left running it would flood the main looper. */
    private final java.util.List<Runnable> heldTasks = new java.util.ArrayList<>();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    @After
    public void tearDown() {
        RecordManager2.release();
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void aVoiceRecordingIsCapturedAndKeptWhenPaused() throws Exception {
        com.elnoren.mobile.AppStartTest.startLauncher();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class)
                .putExtra("from", 0).putExtra("audioType", 0);
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class, open).setup().get();

        activity.findViewById(R.id.vPlayProgressView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordManager2 recorder = RecordManager2.getInstance();
        assertEquals(1, recorder.getState());
        try (FileOutputStream mic = new FileOutputStream(recorder.getFilePath())) {
            mic.write("#!AMR-WB\n".getBytes("US-ASCII"));
            mic.write(new byte[640]);
        }
        Thread.sleep(30);
        activity.findViewById(R.id.vPlayProgressView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, recorder.getState());
        File recording = recorder.getFile();
        assertEquals(649, recording.length());
        assertTrue(recorder.getRecordedMillis() >= 30);
    }
}
