/*
 * Pairs a piece of text with an int index, both set through the constructor.
 */
package com.elnoren.mobile.chat.bean;

public class IndexedText {
    private String text;
    private int index = 0;

    public IndexedText(int index, String text) {
        this.index = index;
        this.text = text;

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
