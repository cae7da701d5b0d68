package com.elnoren.mobile.note;

/**
 * One entry of the notes-version list: a note's cid, its version on the server and whether the
 * server has deleted it (deleted 1).
 */
public class NoteVersion {
    private String noteCid;
    private int version;
    private int deleted;

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
