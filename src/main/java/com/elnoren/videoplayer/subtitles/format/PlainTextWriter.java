package com.elnoren.videoplayer.subtitles.format;

import java.util.ArrayList;
import java.util.List;

/**
 * The cues' text only, one line per text line, in play order.
 */
public class PlainTextWriter {

    public String[] write(SubtitleFile file) {
        List<String> lines = new ArrayList<>();
        for (Cue cue : file.cues.values()) {
            for (String line : cue.getLines()) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[0]);
    }
}
