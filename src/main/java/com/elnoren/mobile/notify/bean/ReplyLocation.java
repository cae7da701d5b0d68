/*
 * Carries an index and a page number as a Parcelable, written and read as two ints in that order.
 * Only the protected Parcel constructor is declared, so code outside this package and its
 * subclasses gets instances only through CREATOR.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyLocation implements Parcelable {
    int index;
    int page;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public static final Creator<ReplyLocation> CREATOR = new Creator<ReplyLocation>() {
        @Override
        public ReplyLocation createFromParcel(Parcel source) {
            return new ReplyLocation(source);
        }

        @Override
        public ReplyLocation[] newArray(int size) {
            return new ReplyLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.page);
    }

    protected ReplyLocation(Parcel in) {
        this.index = in.readInt();
        this.page = in.readInt();
    }
}
