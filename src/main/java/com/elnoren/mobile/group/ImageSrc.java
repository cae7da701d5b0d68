/*
 * Describes an image source as a URL, an int resource id and an in-memory Bitmap, and parcels all
 * three in the order url, resouceId, image.
 */
package com.elnoren.mobile.group;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageSrc implements Parcelable {

    private String url;
    private int resouceId;
    private Bitmap image;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getResouceId() {
        return resouceId;
    }

    public void setResouceId(int resouceId) {
        this.resouceId = resouceId;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.resouceId);
        // The Bitmap is flattened with writeParcelable together with the other two values; a null
        // image is written as null and read back as null.
        dest.writeParcelable(this.image, flags);
    }

    public ImageSrc() {
    }

    protected ImageSrc(Parcel in) {
        this.url = in.readString();
        this.resouceId = in.readInt();
        // Bitmap's class loader is passed so readParcelable can find Bitmap's creator.
        this.image = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<ImageSrc> CREATOR = new Creator<ImageSrc>() {
        @Override
        public ImageSrc createFromParcel(Parcel source) {
            return new ImageSrc(source);
        }

        @Override
        public ImageSrc[] newArray(int size) {
            return new ImageSrc[size];
        }
    };

}
