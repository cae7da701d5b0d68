package com.elnoren.videoplayer.subtitles.format;

import java.util.Locale;

/**
 * A point of the play time in milliseconds, written in the forms the subtitle formats use.
 */
public class Time {
    public int mseconds;

    public Time(int mseconds) {
        this.mseconds = mseconds;
    }

    /** "hh:mm:ss,mmm", as SRT writes it. */
    public String toSrt() {
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours(), minutes(), seconds(), mseconds % 1000);
    }

    /** "h:mm:ss.cc" (hundredths), as ASS writes it. */
    public String toAss() {
        return String.format(Locale.US, "%d:%02d:%02d.%02d", hours(), minutes(), seconds(), (mseconds % 1000) / 10);
    }

    private int hours() {
        return mseconds / 3600000;
    }

    private int minutes() {
        return (mseconds / 60000) % 60;
    }

    private int seconds() {
        return (mseconds / 1000) % 60;
    }
}
