/*
 * Plain data holder for three strings: the note's cid, plus the cid and name of its notebook. It
 * has no parcelling, and every field starts null.
 */
package com.elnoren.mobile.group;

/**
 * The note a recommended feed item points to.
 */
public class DynamicNote {
    private String cid;
    private String notebookCid;
    private String notebookName;

    public DynamicNote() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }
}
