/*
 * Represents one laid-out line of text as an array of WordInfo2 glyphs plus the line's own box. It
 * rebuilds strings from each glyph's unicode value, looks up glyphs by their paragraph offset, and
 * works out the line's width from the first and last glyph. toString and logLines give one log
 * entry per glyph, each prefixed with the line's header.
 */
package com.elnoren.reader.pdz.document;

import android.util.Log;

/**
 * 一行文字
 */
public class TextLine {
    public int index = 0;// 第几行
    public int originX = 0;
    public int originY = 0;
    public int width = 0;
    public int height = 0;
    public int realWordNum = 0;// 实际文字 个数，
    public WordInfo2[] words;
    /**
     * Set by the findWordBy* methods and returned by them; it keeps the last match across calls.
     */
    public WordInfo2 cachedWord;


    @Override
    public String toString() {
        // The header is repeated inside each word's bracketed entry so every log entry is complete
        // on its own.
        String sInfo = "index:" + index + ", x:" + originX + ", y:" + originY + ", Width:" + width + ", Height:" + height + ", RealwordNum:" + realWordNum + ", ";
        String rInfo = "";
        if (words != null) {
            for (int i = 0; i < words.length; i++) {
                if (i == words.length - 1) {
                    rInfo += "[" + sInfo + words[i].toString() + "]";
                } else {
                    rInfo += "[" + sInfo + words[i].toString() + "],";
                }
            }
            return rInfo;
        } else {
            return sInfo;
        }
    }

    /*
     * 本行文字
     */
    public String getText() {
        String strText = "";
        if (words == null) return strText;
        for (int i = 0; i < words.length; i++) {
            // The int code is cast to char, so a value above 0xFFFF keeps only its low 16 bits,
            // e.g. 0x1F600 becomes 0xF600.
            String single = String.valueOf((char) words[i].unicode);
            strText += single;
        }
        return strText;
    }

    // 获得两个 offset 之间的文字
    public String getTextRange(int startOffset, int endOffset) {
        String strText = "";
        if (words == null) return strText;
        for (int i = 0; i < words.length; i++) {
            WordInfo2 tWord = words[i];
            // Selection is by offset value, inclusive at both ends, and keeps array order; offsets
            // 3,4,5 with range 4..5 give two characters.
            if (tWord.offset >= startOffset && tWord.offset <= endOffset) {
                String single = String.valueOf((char) words[i].unicode);
                strText += single;
            }
        }
        return strText;
    }

    public WordInfo2 findWordByOffset(int offset) {
        // If no word has this offset, the word cached by an earlier lookup is returned, or null if
        // none was found before.
        for (int i = 0; i < words.length; i++) {
            if (words[i].offset == offset) {
                cachedWord = words[i];
                break;
            }
        }
        return cachedWord;
    }

    public WordInfo2 findWordByOffsetAndKey(int offset, long key) {
        // Matches on offset alone, in the same way as findWordByOffset.
        for (int i = 0; i < words.length; i++) {
            if (words[i].offset == offset) {
                cachedWord = words[i];
                break;
            }
        }
        return cachedWord;
    }

    /**
     * 获取本行的第一个字
     */
    public String getLeadingText() {
        String strText = "";
        if (words == null) return strText;
        for (int i = 0; i < words.length; i++) {
            // Stops after index 0, so the result is at most the first character.
            if (i == 1) return strText;
            String single = String.valueOf((char) words[i].unicode);
            strText += single;

        }
        return strText;
    }

    public int getLineWidth() {
        if (words == null) return width;
        // Runs from the first word's left edge to the last word's right edge; first posX 10, last
        // posX 90 with width 12 gives 92.
        return words[words.length - 1].posX + words[words.length - 1].width - words[0].posX;
    }

    public String getWordsText() {
        String sInfo = "";
        if (words != null) {
            for (int i = 0; i < words.length; i++) {
                sInfo += words[i].getCharacter();
            }
        }
        return sInfo;
    }

    /*
     * 本行最后一个字
     */
    public String getTrailingText() {
        String strText = "";
        if (words == null) return strText;
        for (int i = words.length - 1; i >= 0; i--) {
            // Stops after the last element, so the result is at most the final character.
            if (i == words.length - 2) return strText;
            String single = String.valueOf((char) words[i].unicode);
            strText += single;
        }
        return strText;
    }

    public WordInfo2 getFirstWord() {
        if (words == null) return null;
        WordInfo2 rWord = null;
        for (int i = 0; i < words.length; i++) {
            // Returns words[0], or null for an empty array.
            if (i == 1) return rWord;
            rWord = words[i];
        }
        return rWord;
    }

    public String getFirstWordId() {
        return getFirstWord().getKey();
    }

    public String getLastWordId() {
        return getLastWord().getKey();
    }

    public WordInfo2 getLastWord() {
        if (words == null) return null;
        WordInfo2 rWord = null;
        for (int i = words.length - 1; i >= 0; i--) {
            // Returns the last element, or null for an empty array.
            if (i == words.length - 2) return rWord;
            rWord = words[i];
        }
        return rWord;
    }

    public WordInfo2 getTailWord() {
        if (words == null) return null;
        return words[words.length - 1];
    }

    public void logLines(String tag) {
        // Splitting on "]," turns toString's output into one entry per word.
        String[] sp = this.toString().split("],");
        logEntries(tag, sp);
    }

    private void logEntries(String tag, String[] sp) {
        String message = "";
        for (int i = 0; i < sp.length; i++) {
            message = sp[i];
            if (tag == null || tag == "") {
                // "PageWordInfo" is used as the tag when none is given.
                Log.d("PageWordInfo", message);
            } else {
                Log.d(tag, message);
            }
        }
    }
}
