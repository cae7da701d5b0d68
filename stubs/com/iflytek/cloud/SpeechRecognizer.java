/* Stand-in for the iflytek speech SDK (not served): no speech service is reachable here, so a
 * session reports error 20001 (no network) at once and nothing is recognised. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
    private static final int ERROR_NO_NETWORK = 20001;

    private boolean listening;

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

    public int startListening(RecognizerListener listener) {
        listening = false;
        if (listener != null) {
            listener.onError(new SpeechError(ERROR_NO_NETWORK, "speech service not reachable"));
        }
        return ERROR_NO_NETWORK;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        return listening ? 0 : ERROR_NO_NETWORK;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }
}
