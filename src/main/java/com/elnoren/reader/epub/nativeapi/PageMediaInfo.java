package com.elnoren.reader.epub.nativeapi;

/**
 * A medium on a laid-out page at a point, as the native engine fills it (keep names and fields):
 * its type (1 an image, 2 a link) and the image's file or the link's target.
 */
public class PageMediaInfo {
    public int type;
    public String filePath;

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }
}
