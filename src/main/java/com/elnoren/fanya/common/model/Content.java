/*
 * Parcelable item made of an int type and four strings, filled through setters and moved between
 * Android components by writing and reading the five fields in one fixed order. The nested
 * ItemType enum names two kinds of item, but itemType itself is a plain int.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * content bean
 */

public class Content implements Parcelable {
    private int itemType;
    private String describe;
    private String needStyle;
    private String left;
    private String right;

    public int getItemType() {
        return itemType;
    }

    /**
     * 设置类型，标签或内容
     * @param itemType {@link com.elnoren.fanya.common.model.Content.ItemType#ITEM_CONTENT}
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getNeedStyle() {
        return needStyle;
    }

    public void setNeedStyle(String needStyle) {
        this.needStyle = needStyle;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public Content() {
    }

    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor, which reads the int first and then
        // describe, needStyle, left and right.
        dest.writeInt(itemType);
        dest.writeString(describe);
        dest.writeString(needStyle);
        dest.writeString(left);
        dest.writeString(right);
    }

    protected Content(Parcel in) {
        itemType = in.readInt();
        describe = in.readString();
        needStyle = in.readString();
        left = in.readString();
        right = in.readString();
    }

    /**
     * Typed Creator that Android uses to rebuild Content instances and arrays from a parcel.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    public enum ItemType {
        ITEM_CONTENT, ITEM_LABEL
    }
}
