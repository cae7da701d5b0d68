package com.elnoren.videoplayer.subtitles.format;

/**
 * An area of the picture where cues are drawn, in percent of the width and height.
 */
public class Region {
    public String id;
    public float x;
    public float y;
    public float width = 100;
    public float height = 100;

    public Region(String id) {
        this.id = id;
    }
}
