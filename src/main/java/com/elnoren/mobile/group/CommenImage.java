/*
 * Extends TopicImage with one extra int flag and keeps that flag across Parcel round trips by
 * appending it after the parent's fields.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;

public class CommenImage extends TopicImage {
	private int getOriginSize;// 是否获取原图
	public CommenImage() {
	}
    public CommenImage(Parcel in) {
        // The parent constructor must consume its own fields first, so that the stream is
        // positioned at the int that writeToParcel appends last.
        super(in);
        getOriginSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(getOriginSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Has its own CREATOR so that unparcelling builds a CommenImage rather than a TopicImage.
     */
    public static final Creator<CommenImage> CREATOR = new Creator<CommenImage>() {
        @Override
        public CommenImage createFromParcel(Parcel in) {
            return new CommenImage(in);
        }

        @Override
        public CommenImage[] newArray(int size) {
            return new CommenImage[size];
        }
    };

    public int getGetOriginSize() {
        return getOriginSize;
    }

    public void setGetOriginSize(int getOriginSize) {
        this.getOriginSize = getOriginSize;
    }
}
