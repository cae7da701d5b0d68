package com.elnoren.videoplayer.subtitles.format;

/**
 * A named text style that cues share (SubtitleFile.styles, keyed by id).
 */
public class Style {
    public String id;
    public String font = "Arial";
    public int fontSize = 20;
    /** RGBA as 8 hex digits, e.g. "ffffffff" for opaque white. */
    public String color = "ffffffff";
    public String backgroundColor = "000000ff";
    public boolean bold;
    public boolean italic;
    public boolean underline;

    public Style(String id) {
        this.id = id;
    }
}
