/*
 * Holds the viewer's zoom level, a label and the scroll offsets, with plain getters and setters; a
 * new instance starts at zoom 1, an empty label and offset 0,0.
 */
package com.elnoren.reader.pdz.document;

/**
 * Current settings of viewer
 */

public class ViewSettings {
    private int zoomLevel, offsetX, offsetY;
    private String label;

    public ViewSettings() {
        zoomLevel = 1;
        label = "";
        offsetX = 0;
        offsetY = 0;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
