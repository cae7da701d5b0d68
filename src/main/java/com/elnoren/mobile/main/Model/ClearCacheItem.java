package com.elnoren.mobile.main.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the cache-clearing screen (ClearCacheService builds them): a file, a download task
 * or a shelf book, or a group of them in childItem with their summed size. itemType tells what
 * clearing it means: 40960 a course video file, 0 and 1 download-centre tasks, 40961 the
 * special-topic downloads, 40962 a shelf book (otherSet then holds the book's source).
 */
public class ClearCacheItem implements Serializable {

    private String itemId;
    private String itemName;
    private String itemPath;
    private long itemSize;
    private int itemType;
    private int otherSet;
    private List<ClearCacheItem> childItem = new ArrayList<ClearCacheItem>();

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemPath() {
        return itemPath;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public long getItemSize() {
        return itemSize;
    }

    public void setItemSize(long itemSize) {
        this.itemSize = itemSize;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getOtherSet() {
        return otherSet;
    }

    public void setOtherSet(int otherSet) {
        this.otherSet = otherSet;
    }

    /** Never null: callers clear and fill it in place. */
    public List<ClearCacheItem> getChildItem() {
        return childItem;
    }

    public void setChildItem(List<ClearCacheItem> childItem) {
        this.childItem = childItem != null ? childItem : new ArrayList<ClearCacheItem>();
    }
}
