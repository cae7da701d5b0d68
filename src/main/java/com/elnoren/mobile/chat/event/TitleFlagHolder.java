/*
 * Pairs a title string with a boolean checked flag; both are fixed at construction and read
 * through getters.
 */
package com.elnoren.mobile.chat.event;

public class TitleFlagHolder {
    private String title;
    private boolean checked;

    public TitleFlagHolder(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }
}
