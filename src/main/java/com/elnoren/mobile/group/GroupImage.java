/*
 * Holds a group picture's full-size URL and its thumbnail URL, each with a width and height, and
 * parcels them so the image can be passed between screens. writeToParcel and the Parcel
 * constructor must use the same field order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture the server names for a group (its logo): the full image and its thumbnail.
 */
public class GroupImage implements Parcelable {
    /**
     * The address of the full-size image.
     */
    private String imgUrl;
    /**
     * The address of the thumbnail; its size is held in litWidth and litHeight.
     */
    private String litimg;
    private int width;
    /**
     * The dimensions of the full-size image, as the server sends them.
     */
    private int height;
    private int litWidth;
    private int litHeight;

    public GroupImage() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two strings are written first, then the four ints. The constructor below reads them
        // in this same order; swapping any two here without swapping them there would give each
        // field another field's value.
        dest.writeString(this.imgUrl);
        dest.writeString(this.litimg);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.litWidth);
        dest.writeInt(this.litHeight);
    }

    protected GroupImage(Parcel in) {
        this.imgUrl = in.readString();
        this.litimg = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.litWidth = in.readInt();
        this.litHeight = in.readInt();
    }

    public static final Creator<GroupImage> CREATOR = new Creator<GroupImage>() {
        @Override
        public GroupImage createFromParcel(Parcel source) {
            return new GroupImage(source);
        }

        @Override
        public GroupImage[] newArray(int size) {
            return new GroupImage[size];
        }
    };
}
