package com.elnoren.reader.epub.nativeapi;

/**
 * The text laid out on one page, as the native engine fills it (keep names and fields): the file
 * (chapter) it belongs to and its lines.
 */
public class PageTextInfo {
    public int fileId;
    public TextLineInfo[] lineArr;
}
