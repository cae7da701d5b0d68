package com.elnoren.mobile.forward;

import com.gartetor.common.ImageItem;

import java.util.List;

/**
 * What a post shared into groups sends (GroupForwarder): its title, text and pictures, where it comes from and
 * where it goes (the groups, in the same fields as the source), and whether members are reminded (1).
 */
public class FormParams4Group {
    private String title;
    private String content;
    private List<ImageItem> images;
    private SourceInfo sourceInfo;
    private SourceInfo destinationInfo;
    private int remind;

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

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public SourceInfo getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(SourceInfo destinationInfo) {
        this.destinationInfo = destinationInfo;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }
}
