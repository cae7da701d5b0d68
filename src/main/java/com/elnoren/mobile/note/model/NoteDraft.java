/*
 * Mutable holder for an int code and three strings, label, tag and extra, filled either all at
 * once by the four-argument constructor or one at a time through setters.
 */
package com.elnoren.mobile.note.model;

public class NoteDraft {
    private int code;
    private String label;
    private String tag;
    private String extra;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public NoteDraft(int code, String label, String tag, String extra) {
        this.code = code;
        this.label = label;
        this.tag = tag;
        this.extra = extra;
    }

    /**
     * Leaves code at 0 and the three strings null until the setters run.
     */
    public NoteDraft() {
    }
}
