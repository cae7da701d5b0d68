/*
 * Mutable record of an int type, a String content and an int count, set together by its only
 * constructor and changed one at a time through setters. Nothing here checks count or content.
 */
package com.elnoren.mobile.note.model;

public class NoteRecord {
    private int type;
    private String content;
    private int count;

    public NoteRecord(int type, String content, int count) {
        this.type = type;
        this.content = content;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
