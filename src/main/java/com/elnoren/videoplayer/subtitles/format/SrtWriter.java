package com.elnoren.videoplayer.subtitles.format;

import java.util.ArrayList;
import java.util.List;

/**
 * SubRip: for each cue its number from 1, "start --> end", its lines and a blank line.
 */
public class SrtWriter {

    public String[] write(SubtitleFile file) {
        List<String> lines = new ArrayList<>();
        int number = 1;
        for (Cue cue : file.cues.values()) {
            lines.add(String.valueOf(number++));
            lines.add(cue.start.toSrt() + " --> " + cue.end.toSrt());
            for (String line : cue.getLines()) {
                lines.add(line);
            }
            lines.add("");
        }
        return lines.toArray(new String[0]);
    }
}
