package com.elnoren.video.document;

import java.io.Serializable;

/**
 * A video series to play: its id, title, whether it may be downloaded and the episode to start at.
 * Passed as the "SeriesInfo" extra. serid and seriesid are two names of the series id.
 */
public class VideoSeriesInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String serid;
    private String title;
    private boolean canDownLoad;
    private int playPosition;

    public String getSerid() {
        return serid;
    }

    public void setSerid(String serid) {
        this.serid = serid;
    }

    public String getSeriesid() {
        return serid;
    }

    public void setSeriesid(String seriesid) {
        this.serid = seriesid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCanDownLoad() {
        return canDownLoad;
    }

    public void setCanDownLoad(boolean canDownLoad) {
        this.canDownLoad = canDownLoad;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }
}
