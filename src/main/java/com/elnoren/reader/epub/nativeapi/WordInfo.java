package com.elnoren.reader.epub.nativeapi;

/**
 * One laid-out glyph, with its source position (contentId and offset) and its on-screen box.
 */
public class WordInfo {
    public int index;
    public int contentId;
    public int offset;

    public int wordUnicode;
    public int x;
    public int y;
    public int width;
    public int height;
    public int bold;
    public int fontSize;

    public boolean italic;
    public int lineHeight;

    public int lineIndex;
    public int totalWords;
    public int titleType;

    public String toWord() {
        // A code point above 0xFFFF is written as a surrogate pair; other values keep the 16-bit cast.
        return Character.isSupplementaryCodePoint(wordUnicode)
                ? new String(Character.toChars(wordUnicode))
                : String.valueOf((char) wordUnicode);
    }

    /**
     * A 16-bit cast, applied to any value.
     */
    public String unicodeToWord(int unicode) {
        return String.valueOf((char) unicode);
    }

    @Override
    public String toString() {
        String str = "index:" + index + ", lineIndex:" + lineIndex + ", lineHeight:" + lineHeight;
        str += ", WordUnicod:" + wordUnicode + "=" + String.valueOf((char) wordUnicode);
        str += ", contentID:" + contentId + ", offset:" + offset + ", x:" + x + ", y:" + y;
        str += ", width:" + width + ", height:" + height;

        return str;

    }
}
