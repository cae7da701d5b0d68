package com.elnoren.mobile.audioplayer;

/**
 * One entry of the audio player's play list: its title, its data (the stream URL or local path)
 * and its length, either in milliseconds or as text already formatted by the source.
 */
public class Audio {
    private String title;
    private String data;
    private long duration;
    private String durationStr;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }
}
