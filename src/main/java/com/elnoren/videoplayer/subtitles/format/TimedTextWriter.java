package com.elnoren.videoplayer.subtitles.format;

import java.util.ArrayList;
import java.util.List;

/**
 * One line per cue: "start --> end" and the cue's lines joined by a space.
 */
public class TimedTextWriter {

    public String[] write(SubtitleFile file) {
        List<String> lines = new ArrayList<>();
        for (Cue cue : file.cues.values()) {
            StringBuilder text = new StringBuilder();
            for (String line : cue.getLines()) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(line);
            }
            lines.add(cue.start.toSrt() + " --> " + cue.end.toSrt() + " " + text);
        }
        return lines.toArray(new String[0]);
    }
}
