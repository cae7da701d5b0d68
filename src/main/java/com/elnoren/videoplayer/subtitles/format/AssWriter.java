/*
 * Builds an Advanced SubStation Alpha script as an array of lines: a script-info section, a styles
 * section and an events section. Each style goes through toAssColor for its two colours. Each
 * cue's lines are joined into one dialogue event.
 */
package com.elnoren.videoplayer.subtitles.format;

import java.util.ArrayList;
import java.util.List;

/**
 * Advanced SubStation Alpha: the script info (title), the styles the cues use and one dialogue
 * event per cue; line breaks become "\N".
 */
public class AssWriter {

    public String[] write(SubtitleFile file) {
        // Runs before the styles are listed.
        file.rebuildStyleIndex();
        List<String> lines = new ArrayList<>();
        lines.add("[Script Info]");
        lines.add("Title: " + file.title);
        lines.add("ScriptType: v4.00+");
        lines.add("");
        lines.add("[V4+ Styles]");
        lines.add("Format: Name, Fontname, Fontsize, PrimaryColour, BackColour, Bold, Italic, Underline");
        for (Style style : file.styles.values()) {
            // The bold, italic and underline fields are written as -1 for true and 0 for false.
            lines.add("Style: " + style.id + "," + style.font + "," + style.fontSize + ",&H" + toAssColor(style.color)
                    + ",&H" + toAssColor(style.backgroundColor) + "," + (style.bold ? -1 : 0) + "," + (style.italic ? -1 : 0)
                    + "," + (style.underline ? -1 : 0));
        }
        lines.add("");
        lines.add("[Events]");
        lines.add("Format: Layer, Start, End, Style, Text");
        for (Cue cue : file.cues.values()) {
            StringBuilder text = new StringBuilder();
            for (String line : cue.getLines()) {
                if (text.length() > 0) {
                    // A literal backslash-N, which is ASS's forced line break. For example, the
                    // lines "a" and "b" become "a\Nb".
                    text.append("\\N");
                }
                text.append(line);
            }
            lines.add("Dialogue: 0," + cue.start.toAss() + "," + cue.end.toAss() + ","
                    + (cue.style != null ? cue.style.id : "Default") + "," + text);
        }
        return lines.toArray(new String[0]);
    }

    /** RRGGBBAA to ASS's AABBGGRR, the alpha inverted (ASS counts 00 as opaque). */
    private static String toAssColor(String rgba) {
        // Null or wrong-length input gives 00FFFFFF, which is opaque white.
        if (rgba == null || rgba.length() != 8) {
            return "00FFFFFF";
        }
        // Example: "FF000080" has alpha 0x80, so 255 - 128 = 127 gives "7F". Blue "00", green "00"
        // and red "FF" follow, for "7F0000FF".
        int alpha = 255 - Integer.parseInt(rgba.substring(6, 8), 16);
        return String.format("%02X", alpha) + rgba.substring(4, 6) + rgba.substring(2, 4) + rgba.substring(0, 2);
    }
}
