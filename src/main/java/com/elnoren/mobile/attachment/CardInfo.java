/*
 * Holds an attachment card's four strings (logo, content, source, sourcekey) and carries them
 * across Android parcels. writeToParcel writes them in a fixed order, and the Parcel constructor
 * reads them back in that same order when CREATOR rebuilds an instance.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The card an attachment carries under "cardInfo" (a meeting note's card): its logo, its summary text,
 * and where it comes from ("source", with the source's key).
 */
public class CardInfo implements Parcelable {

    /**
     * Parcelable needs this public static field, because the system uses it to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    private String logo;
    private String content;
    private String source;
    private String sourcekey;

    public CardInfo() {
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both methods together, or values land in the wrong fields.
     */
    protected CardInfo(Parcel in) {
        logo = in.readString();
        content = in.readString();
        source = in.readString();
        sourcekey = in.readString();
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourcekey() {
        return sourcekey;
    }

    public void setSourcekey(String sourcekey) {
        this.sourcekey = sourcekey;
    }

    @Override
    public int describeContents() {
        // This is 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logo);
        dest.writeString(content);
        dest.writeString(source);
        dest.writeString(sourcekey);
    }
}
