/*
 * Plain data holder for a note's display detail: id, logo, title, content, describe text and a
 * list of NoteImage attachments. Each getter and setter stores or returns the value as given, with
 * no checks. Every field starts as null until it is set.
 */
package com.elnoren.mobile.note;

import java.util.List;

public class NoteDetail {
    private String id;
    private String logo;
    private String title;
    private String content;
    private String describe;
    private List<NoteImage> attachments;//附件列表

    public String getContent() {
        return content;
    }

    public void setAttachments(List<NoteImage> attachments){
        this.attachments = attachments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<NoteImage> getAttachments() {
        return attachments;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
