package com.elnoren.mobile.chat.bean;

/**
 * One expression (sticker) of an expression group: resName names it in messages ("expression_id"), resId is the
 * picture shown in the chat, itemResId (when above 0) the smaller one shown in the picker grid.
 */
public class ExpressionInfo {
    private String resName;
    private int resId;
    private int itemResId;

    public ExpressionInfo() {
    }

    public ExpressionInfo(String resName, int resId, int itemResId) {
        this.resName = resName;
        this.resId = resId;
        this.itemResId = itemResId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getItemResId() {
        return itemResId;
    }

    public void setItemResId(int itemResId) {
        this.itemResId = itemResId;
    }
}
