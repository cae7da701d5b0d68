package com.elnoren.reader.epub;

/**
 * The note the host app keeps for an EPUB mark: the note's id (cid), the mark it belongs to, its
 * title and its content.
 */
public class MarkNote {
    private String id;
    private String markId;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
