/*
 * Describes one laid-out text line: its index, box, length, and the WordInfo entries on it.
 */
package com.elnoren.reader.epub.nativeapi;

public class TextLineInfo {
    public int index;
    public int x;
    public int y;
    public int width;
    public int height;
    public int length;
    public WordInfo[] wordArr;

    /**
     * Walks back from the end but stops on reaching the second-to-last index, so the result is
     * wordArr[length-1]; it is null for a null or empty array.
     */
    public WordInfo lastWordInfo() {
        if(wordArr==null){
            return null;
        }
        WordInfo wordInfo = null;
        for (int i = wordArr.length - 1; i >= 0; i--) {
            if (i == wordArr.length - 2) {
                break;
            }
            wordInfo = wordArr[i];
        }

        return wordInfo;
    }

    /**
     * The loop stops at index 1, so this returns wordArr[0], or null when the array is null or
     * empty.
     */
    public WordInfo firstWordInfo() {
        if(wordArr==null){
            return null;
        }
        WordInfo wordInfo = null;

        for (int i = 0; i < wordArr.length; i++) {
            if (i == 1) {
                break;
            }
            wordInfo = wordArr[i];

        }
        return wordInfo;
    }

    @Override
    public String toString() {
        // Without words, returns only the line fields; with words, each entry repeats the line
        // fields before the word's text, and entries are comma-separated, e.g. "[index:...,
        // w0],[index:..., w1]".
        String str = "index:" + index + ", x:" + x + ", y:" + y + ", Width:" + width + ", Height:" + height + ", ";
        if(wordArr!=null){
            String result = "";
            for (int i = 0; i < wordArr.length; i++) {
                if (i == wordArr.length - 1) {
                    result += "[" + str + wordArr[i].toString() + "]";
                } else {
                    result += "[" + str + wordArr[i].toString() + "]" + ",";
                }
            }
            return result;
        }

        return str;
    }
}
