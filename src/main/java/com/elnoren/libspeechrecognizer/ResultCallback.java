package com.elnoren.libspeechrecognizer;

import java.io.File;

/**
 * What the record panel reports: onStart when the user cancels, onResult with the recorded file,
 * the recognised text and the recorded time in ms when confirmed, onError on a record or
 * recognition error.
 */
public interface ResultCallback {
    void onStart();

    void onResult(File voiceFile, String text, long recordedDuration);

    void onError(Throwable throwable);
}
