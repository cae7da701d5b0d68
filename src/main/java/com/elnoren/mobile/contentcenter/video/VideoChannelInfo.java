/*
 * A plain data holder for one video series. It is built with the no-argument constructor and
 * filled through setters, and it has no logic of its own. Its string fields start as null and
 * episode starts as 0 until they are set.
 */
package com.elnoren.mobile.contentcenter.video;

/**
 * One video series of the content centre's video catalogue (dxid, name, series id, cover, author, category and episode count).
 */
public class VideoChannelInfo {
    private String dxid;
    private String videoName;
    private String seriesId;
    private String cover;
    private String author;
    private String cataid;
    private int episode;

    /**
     * Creates an empty object; every value comes in later through the setters.
     */
    public VideoChannelInfo() {
    }

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }
}
