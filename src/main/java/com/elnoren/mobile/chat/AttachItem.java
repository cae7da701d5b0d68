package com.elnoren.mobile.chat;

/**
 * One button of an attach or tool menu: its title string and its icon. The title's string id also tells the
 * menus' listeners which button was pressed, so getTitleId, getTitleRes, getTitleResId, getNameRes and getType all
 * give it.
 */
public class AttachItem {
    private final int titleRes;
    private final int iconRes;

    public AttachItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getTitleId() {
        return titleRes;
    }

    public int getTitleResId() {
        return titleRes;
    }

    public int getNameRes() {
        return titleRes;
    }

    public int getType() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
