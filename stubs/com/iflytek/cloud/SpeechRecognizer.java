/* Stand-in for the iflytek speech SDK (not served): no speech service is reachable here, so a
 * session reports error 20001 (no network) and nothing is recognised. As the SDK does, the session
 * starts (startListening answers 0) and its listener hears the error afterwards on the main thread,
 * also after stopListening (the end of its audio); a cancelled session reports nothing. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    private static final int ERROR_NO_NETWORK = 20001;

    private boolean listening;
    private int session;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        listening = true;
        final int started = ++session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != started) {
                    return;
                }
                listening = false;
                if (listener != null) {
                    listener.onError(new SpeechError(ERROR_NO_NETWORK, "speech service not reachable"));
                }
            }
        });
        return 0;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        return listening ? 0 : ERROR_NO_NETWORK;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
        session++;
    }

    public boolean isListening() {
        return listening;
    }
}
