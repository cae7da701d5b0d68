package com.elnoren.reader.document;

/**
 * One laid-out character of a page: its place in the book's content (contentID, offset), its line
 * on the page and its box on screen.
 */
public class WordInfo {
    public int contentID;
    public int offset;
    public int lineIndex;
    public int wordUnicode;
    public int x;
    public int y;
    public int width;
    public int height;

    public String toWord() {
        return String.valueOf((char) wordUnicode);
    }
}
