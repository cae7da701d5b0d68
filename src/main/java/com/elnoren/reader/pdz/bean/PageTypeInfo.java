/*
 * Describes one group of pages: a label, a page count, a page index, a zoom value and a type
 * number. These are plain fields behind accessors that store values unchecked.
 */
package com.elnoren.reader.pdz.bean;

public class PageTypeInfo {
    private String label;
    private int pageCount;
    /**
     * pageIndex and pageCount are stored independently; nothing here ties them together or bounds
     * them.
     */
    private int pageIndex;
    private int zoom;
    /** The page type (1 to 9; 6 is the main text). */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getZoom() {
        return this.zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
