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
        // A code point above 0xFFFF is written as a surrogate pair; other values keep the 16-bit cast.
        return Character.isSupplementaryCodePoint(wordUnicode)
                ? new String(Character.toChars(wordUnicode))
                : String.valueOf((char) wordUnicode);
    }
}
