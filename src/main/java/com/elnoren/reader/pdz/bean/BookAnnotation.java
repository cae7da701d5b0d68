/*
 * A plain settings holder for one annotation entry: text fields, drawing attributes and state
 * flags, each reached through a getter and setter that stores the value as given, with no range or
 * null checks. Catalog2 keeps lists of these for its notes and bookmarks.
 */
package com.elnoren.reader.pdz.bean;

public class BookAnnotation {
    private boolean dashed;
    private boolean enabled;
    private int lineWidth;
    private String name;
    private int alpha;
    /**
     * Starts at -1 rather than 0, so an annotation whose type was never set can be told apart from
     * one given any type of zero or more.
     */
    private int type = -1;
    private boolean locked;
    private int fontSize;
    private boolean visible;
    /**
     * Kept as a String; nothing here parses it, so its format is whatever setColor was given.
     */
    private String color;
    private String summary;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getAlpha() {
        return this.alpha;
    }

    /**
     * Stores any int as given, including values outside 0 to 255.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean isDashed() {
        return this.dashed;
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
