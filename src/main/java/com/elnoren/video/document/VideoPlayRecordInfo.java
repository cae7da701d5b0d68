/*
 * Carries one play record between the record table and its readers: which episode of which series
 * was reached, how far into it and how long it is, plus names and a cover for display. Values are
 * stored as given, so nothing keeps playLength at or below totlaLength or videoEpisode within any
 * range.
 */
package com.elnoren.video.document;

/**
 * How far a video series was played (a row of the play-record table): the episode and the
 * position and total length in it. totlaLength keeps the table's spelling.
 */
public class VideoPlayRecordInfo {
    private String seriesId;
    private int videoEpisode;
    private int playLength;
    private int totlaLength;
    private String name;
    private String videoName;
    private String videoCover;

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public int getVideoEpisode() {
        return videoEpisode;
    }

    public void setVideoEpisode(int videoEpisode) {
        this.videoEpisode = videoEpisode;
    }

    public int getPlayLength() {
        return playLength;
    }

    public void setPlayLength(int playLength) {
        this.playLength = playLength;
    }

    public int getTotlaLength() {
        return totlaLength;
    }

    public void setTotlaLength(int totlaLength) {
        this.totlaLength = totlaLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    @Override
    public String toString() {
        // Prints all seven fields in declaration order; a null field prints as the word null, so a
        // fresh instance gives VideoPlayRecordInfo{seriesId=null, videoEpisode=0, playLength=0,
        // ...}.
        return "VideoPlayRecordInfo{" + "seriesId=" + seriesId + ", " + "videoEpisode=" + videoEpisode + ", " + "playLength=" + playLength + ", " + "totlaLength=" + totlaLength + ", " + "name=" + name + ", " + "videoName=" + videoName + ", " + "videoCover=" + videoCover + "}";
    }
}
