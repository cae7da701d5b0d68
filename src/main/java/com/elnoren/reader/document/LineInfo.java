package com.elnoren.reader.document;

/**
 * One text line of a page, its characters in reading order.
 */
public class LineInfo {
    public WordInfo[] words = new WordInfo[0];

    public WordInfo firstWordInfo() {
        return words == null || words.length == 0 ? null : words[0];
    }

    public WordInfo lastWordInfo() {
        return words == null || words.length == 0 ? null : words[words.length - 1];
    }
}
