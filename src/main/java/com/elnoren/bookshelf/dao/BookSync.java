package com.elnoren.bookshelf.dao;

/**
 * A pending change of the user's cloud shelf (a row of tb_book_sync): whose shelf (uid), which
 * book store (source) and book (key), what was done (operate, 0 removed) and its data (content).
 */
public class BookSync {
    private String uid;
    private int source;
    private int operate;
    private String key;
    private String content;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUid(int uid) {
        this.uid = String.valueOf(uid);
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
