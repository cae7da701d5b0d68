package com.elnoren.mobile.subject.audioplayer;

import java.util.List;

/**
 * A playlist as the page hands it to the subject audio player (JSON): its title, its items, the
 * index to start at, the URL of the full playlist to fetch and the source type (2 means the
 * items' local paths are relative to the download root).
 */
public class AudioList {

    private String title;
    private List<SubjectAudioProfile> list;
    private int activeIndex;
    private String playlist;
    private int sourceType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SubjectAudioProfile> getList() {
        return list;
    }

    public void setList(List<SubjectAudioProfile> list) {
        this.list = list;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public String getPlaylist() {
        return playlist;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
