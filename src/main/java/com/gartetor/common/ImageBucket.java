/*
 * Describes one album bucket (its id, name, image count and image list) so it can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must use
 * the same field order: bucketId, count, bucketName, imageList.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册实体
 */
public class ImageBucket implements Parcelable {
    /**
     * Stored as given and never computed from imageList, so the two can disagree.
     */
    private int count = 0;
    private String bucketId;
    private String bucketName;
    /**
     * Null until setImageList is called or a parcel supplies a list.
     */
    private List<ImageItem> imageList;

    public ImageBucket() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing only one side shifts
     * every field after it.
     */
    protected ImageBucket(Parcel in) {
        bucketId = in.readString();
        count = in.readInt();
        bucketName = in.readString();
        imageList = in.createTypedArrayList(ImageItem.CREATOR);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    /**
     * A null argument is swapped for an empty list, so getImageList does not return null after
     * this call.
     */
    public void setImageList(List<ImageItem> imageList) {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        this.imageList = imageList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeInt(count);
        dest.writeString(bucketName);
        dest.writeTypedList(imageList);
    }

    public static final Creator<ImageBucket> CREATOR = new Creator<ImageBucket>() {
        @Override
        public ImageBucket createFromParcel(Parcel in) {
            return new ImageBucket(in);
        }

        @Override
        public ImageBucket[] newArray(int size) {
            return new ImageBucket[size];
        }
    };

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }
}
