/*
 * Holds a video series' content: series id, title, image address, creator, a download flag kept as
 * an int and the address of an item, each reached through a plain getter and setter.
 */
package com.elnoren.mobile.resource;

/**
 * Content of a video-series resource (catalogue 100000016).
 */
public class ResVideo {

    private String seriesid;
    private String title;
    private String imgUrl;
    private String creator;
    /**
     * A primitive int, so it reads 0 until something sets it.
     */
    private int candownload;
    private String videoItemUrl;

    public String getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getCandownload() {
        return candownload;
    }

    public void setCandownload(int candownload) {
        this.candownload = candownload;
    }

    public String getVideoItemUrl() {
        return videoItemUrl;
    }

    public void setVideoItemUrl(String videoItemUrl) {
        this.videoItemUrl = videoItemUrl;
    }
}
