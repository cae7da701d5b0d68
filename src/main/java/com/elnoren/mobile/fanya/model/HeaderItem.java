package com.elnoren.mobile.fanya.model;

/**
 * An entry of the teacher course page's header grid: its title (the page matches clicks by it)
 * and its icon.
 */
public class HeaderItem {

    private String title;
    private int icon;

    public HeaderItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
