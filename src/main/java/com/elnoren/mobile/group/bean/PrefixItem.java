/*
 * Pairs an int prefix type with an optional folder record and carries both through a Parcel. The
 * outer item writes the type first, then hands the folder to writeParcelable, which calls
 * PrefixFolder's own writeToParcel; reading mirrors that order. PrefixFolder exposes public fields
 * without accessors, and its only declared constructor reads from a Parcel.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PrefixItem implements Parcelable{

    private int prefixType;
    private PrefixFolder prefixFolder;

    public PrefixItem() {}

    /**
     * Reads prefixType before prefixFolder to match writeToParcel; prefixFolder comes back null if
     * null was written.
     */
    protected PrefixItem(Parcel in) {
        prefixType = in.readInt();
        prefixFolder = in.readParcelable(PrefixFolder.class.getClassLoader());
    }

    public static final Creator<PrefixItem> CREATOR = new Creator<PrefixItem>() {
        @Override
        public PrefixItem createFromParcel(Parcel in) {
            return new PrefixItem(in);
        }

        @Override
        public PrefixItem[] newArray(int size) {
            return new PrefixItem[size];
        }
    };

    public int getPrefixType() {
        return prefixType;
    }

    public void setPrefixType(int prefixType) {
        this.prefixType = prefixType;
    }

    public PrefixFolder getPrefixFolder() {
        return prefixFolder;
    }

    public void setPrefixFolder(PrefixFolder prefixFolder) {
        this.prefixFolder = prefixFolder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(prefixType);
        dest.writeParcelable(prefixFolder, flags);
    }

    /**
     * Serializes folderName, circleId and folderId in that order, and its Parcel constructor reads
     * them in the same order.
     */
    public static class PrefixFolder implements Parcelable{
        public String folderName;
        public String circleId;
        /**
         * A long, unlike the String circleId, so it uses writeLong/readLong.
         */
        public long folderId;

        protected PrefixFolder(Parcel in) {
            folderName = in.readString();
            circleId = in.readString();
            folderId = in.readLong();
        }

        public static final Creator<PrefixFolder> CREATOR = new Creator<PrefixFolder>() {
            @Override
            public PrefixFolder createFromParcel(Parcel in) {
                return new PrefixFolder(in);
            }

            @Override
            public PrefixFolder[] newArray(int size) {
                return new PrefixFolder[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(folderName);
            dest.writeString(circleId);
            dest.writeLong(folderId);
        }
    }

}
