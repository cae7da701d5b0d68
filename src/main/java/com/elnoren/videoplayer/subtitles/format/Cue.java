package com.elnoren.videoplayer.subtitles.format;

/**
 * One subtitle: its text (lines separated by "<br />"), shown from start to end, with an optional
 * style and region.
 */
public class Cue {
    public Time start;
    public Time end;
    public String content = "";
    public Style style;
    public Region region;

    /** The text's lines. */
    public String[] getLines() {
        return content == null ? new String[0] : content.split("<br />");
    }
}
