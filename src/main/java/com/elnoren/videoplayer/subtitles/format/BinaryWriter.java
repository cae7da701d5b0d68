package com.elnoren.videoplayer.subtitles.format;

import java.nio.charset.Charset;

/**
 * The file as bytes to save: its SubRip lines in UTF-8, each ended by CR LF.
 */
public class BinaryWriter {

    public byte[] write(SubtitleFile file) {
        StringBuilder text = new StringBuilder();
        for (String line : new SrtWriter().write(file)) {
            text.append(line).append("\r\n");
        }
        return text.toString().getBytes(Charset.forName("UTF-8"));
    }
}
