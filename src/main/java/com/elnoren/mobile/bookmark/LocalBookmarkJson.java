package com.elnoren.mobile.bookmark;

/**
 * The local part of a bookmark the page adds (BookmarkClient), kept as JSON beside the bookmark:
 * the book's author and cover.
 */
public class LocalBookmarkJson {

    private String author;
    private String cover;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
