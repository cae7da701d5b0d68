package com.elnoren.reader.document;

/**
 * One text line of a page: its index on the page, its top (y) and width on screen, and its
 * characters in reading order.
 */
public class LineInfo {
    public int index;
    public int y;
    public int Width;
    public WordInfo[] words = new WordInfo[0];

    public WordInfo firstWordInfo() {
        return words == null || words.length == 0 ? null : words[0];
    }

    public WordInfo lastWordInfo() {
        return words == null || words.length == 0 ? null : words[words.length - 1];
    }

    /** The text of the line's characters whose offset lies from startOffset to endOffset, both included. */
    public String getLineSubString(int startOffset, int endOffset) {
        StringBuilder sb = new StringBuilder();
        if (words != null) {
            for (WordInfo word : words) {
                if (word != null && word.offset >= startOffset && word.offset <= endOffset) {
                    sb.append(word.toWord());
                }
            }
        }
        return sb.toString();
    }
}
