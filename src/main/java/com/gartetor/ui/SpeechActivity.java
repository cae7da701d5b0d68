package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.libspeechrecognizer.ResultCallback;
import com.elnoren.libspeechrecognizer.widget.RecordPanelDialog;

import java.io.File;

/**
 * Takes one spoken passage through the app's speech panel (RecordPanelDialog: hold to talk, then
 * "done" or "cancel") and finishes with RESULT_OK and the recognized text in the "result" extra;
 * cancelled when the user cancels. The recording is kept in the cache folder as speech.pcm.
 */
public class SpeechActivity extends Activity {

    private RecordPanelDialog panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panel = new RecordPanelDialog(this);
        panel.getPanel().setAudioRecordFile(new File(getCacheDir(), "speech.pcm"));
        panel.setRecognizerListener(new ResultCallback() {
            @Override
            public void onStart() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onResult(File voiceFile, String text, long recordedDuration) {
                setResult(RESULT_OK, new Intent().putExtra("result", text));
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // The panel stays open on what it has, for "done" or "clear".
            }
        });
        panel.show();
    }

    @Override
    protected void onDestroy() {
        panel.dismiss();
        super.onDestroy();
    }
}
