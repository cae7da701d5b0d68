package com.elnoren.videoplayer.subtitles.format;

/**
 * An error a subtitle parser cannot recover from; recoverable ones go to the file's error log.
 */
public class FatalParsingException extends Exception {

    public FatalParsingException(String message) {
        super(message);
    }
}
