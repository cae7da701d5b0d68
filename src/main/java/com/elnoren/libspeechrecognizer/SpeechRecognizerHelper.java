package com.elnoren.libspeechrecognizer;

import android.content.Context;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * One recognition session at a time. The audio does not come from the engine's own recorder:
 * {@link #writeAudio} feeds it the PCM buffers PcmRecorder reads (audio source -1).
 */
public class SpeechRecognizerHelper {
    private static SpeechRecognizerHelper instance;

    private SpeechRecognizer recognizer;

    private SpeechRecognizerHelper() {
    }

    public static synchronized SpeechRecognizerHelper getInstance() {
        if (instance == null) {
            instance = new SpeechRecognizerHelper();
        }
        return instance;
    }

    /** Stops a running session and starts a new one reporting to the listener. */
    public void start(Context context, RecognizerListener listener) {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(context.getApplicationContext(), null);
        }
        if (recognizer.isListening()) {
            recognizer.cancel();
        }
        recognizer.setParameter("audio_source", "-1");
        recognizer.setParameter("result_type", "plain");
        recognizer.startListening(listener);
    }

    public void writeAudio(byte[] buffer) {
        if (recognizer != null && buffer != null) {
            recognizer.writeAudio(buffer, 0, buffer.length);
        }
    }

    /** Ends the audio; the last result follows through the listener. */
    public void stop() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }
}
