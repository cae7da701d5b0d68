/*
 * Extends TopicImage with three int values and parcels them after everything TopicImage writes:
 * super.writeToParcel runs first, then getOriginSize, edit and showReview.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class PreviewImageItem extends TopicImage {
    private int getOriginSize;
    private int edit;
    private int showReview;

    public int getEdit() {
        return edit;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public int getShowReview() {
        return showReview;
    }

    public void setShowReview(int showReview) {
        this.showReview = showReview;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must come first because the Parcel constructor calls super(in)
        // before reading these three ints.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.getOriginSize);
        dest.writeInt(this.edit);
        dest.writeInt(this.showReview);
    }

    /**
     * The three ints added here start at 0.
     */
    public PreviewImageItem() {
    }

    public PreviewImageItem(Parcel in) {
        super(in);
        this.getOriginSize = in.readInt();
        this.edit = in.readInt();
        this.showReview = in.readInt();
    }

    /**
     * The creator builds PreviewImageItem instances.
     */
    public static final Parcelable.Creator<PreviewImageItem> CREATOR = new Parcelable.Creator<PreviewImageItem>() {
        @Override
        public PreviewImageItem createFromParcel(Parcel source) {
            return new PreviewImageItem(source);
        }

        @Override
        public PreviewImageItem[] newArray(int size) {
            return new PreviewImageItem[size];
        }
    };

    /**
     * Accessors for the getOriginSize field, which is parcelled first of the three extra ints.
     */
    public int getGetOriginSize() {
        return getOriginSize;
    }

    public void setGetOriginSize(int getOriginSize) {
        this.getOriginSize = getOriginSize;
    }
}
