/*
 * A plain holder that ForwardActivity.saveAsNote fills and hands to NotePublisher: the share
 * bean's title, its link as the text, a SourceInfo of type 2 with the attachments, and a
 * DestinationInfo4NoteBook. Each setter keeps the reference it is given, with no copy or check.
 */
package com.elnoren.mobile.forward;

import com.gartetor.common.ImageItem;

import java.util.List;

/**
 * What a post published into notebooks sends (NotePublisher): its title, text and pictures, where it comes from
 * and the notebooks it goes to.
 */
public class FormParams4Notebook {
    private String title;
    private String content;
    /**
     * Stays null on a save as note, as saveAsNote sets no images.
     */
    private List<ImageItem> images;
    private SourceInfo sourceInfo;
    /**
     * Typed apart from FormParams4Group, whose destination is a SourceInfo: notebooks take their
     * own holder, with the notebooks as JSON array text.
     */
    private DestinationInfo4NoteBook destinationInfo;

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

    public DestinationInfo4NoteBook getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(DestinationInfo4NoteBook destinationInfo) {
        this.destinationInfo = destinationInfo;
    }
}
