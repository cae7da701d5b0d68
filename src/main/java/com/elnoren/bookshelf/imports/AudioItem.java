/*
 * A plain holder with a getter and setter per field; nothing checks or changes the values, so the
 * numeric fields read 0 and the strings null until set.
 */
package com.elnoren.bookshelf.imports;

/**
 * An audio file as the media store describes it (AudioFileFilter.findAudioByPath fills it).
 */
public class AudioItem {

    private long id;
    private String title;
    /**
     * The accessors keep this spelling, getArrtist and setArrtist, so callers must use it exactly
     * as written.
     */
    private String arrtist;
    private String album;
    private long size;
    private String url;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArrtist() {
        return arrtist;
    }

    public void setArrtist(String arrtist) {
        this.arrtist = arrtist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
