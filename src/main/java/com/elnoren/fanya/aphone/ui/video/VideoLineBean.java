package com.elnoren.fanya.aphone.ui.video;

import java.io.Serializable;

/**
 * One of the lines (servers) a video can be played from: its name and address.
 */
public class VideoLineBean implements Serializable {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
