package com.elnoren.mobile.fanya.model;

/**
 * An entry of the task picker (TaskPopupWindow): a section title, a task (one grid cell, its
 * title and icon) or the "more" entry; getType() is the ItemType's ordinal.
 */
public class TaskItem {

    public enum ItemType {
        ITEM_TITLE,
        ITEM_TASK,
        ITEM_MORE
    }

    private final int type;
    private final String title;
    private final int icon;

    public TaskItem(ItemType type, String title, int icon) {
        this.type = type.ordinal();
        this.title = title;
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
