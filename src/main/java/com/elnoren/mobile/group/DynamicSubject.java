/*
 * Describes a subject resource by URL, title, logo, magname and summary, plus a list of TopicImage
 * entries, and flattens all of it into a Parcel. writeToParcel writes five Strings and then the
 * typed list. The Parcel constructor reads them back in that order, rebuilding each image through
 * TopicImage.CREATOR, so any change to one side must be matched on the other.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * The subject resource a feed item points to: its page and title.
 */
public class DynamicSubject implements Parcelable {
    private String resUrl;
    private String resTitle;
    private String resLogo;
    private String magname;
    private String summary;
    /**
     * The elements must be TopicImage Parcelables; writeTypedList calls each one's own
     * writeToParcel without storing its class name, which is why the reader names the CREATOR
     * explicitly.
     */
    private List<TopicImage> imgs;

    public DynamicSubject() {
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public String getResLogo() {
        return resLogo;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public String getMagname() {
        return magname;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<TopicImage> imgs) {
        this.imgs = imgs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resUrl);
        dest.writeString(this.resTitle);
        dest.writeString(this.resLogo);
        dest.writeString(this.magname);
        dest.writeString(this.summary);
        // A null imgs list is written as -1 and read back as null, and null elements inside the
        // list come back null as well.
        dest.writeTypedList(this.imgs);
    }

    protected DynamicSubject(Parcel in) {
        this.resUrl = in.readString();
        this.resTitle = in.readString();
        this.resLogo = in.readString();
        this.magname = in.readString();
        this.summary = in.readString();
        // Builds a new ArrayList from the stream, so the reading side owns its own list.
        this.imgs = in.createTypedArrayList(TopicImage.CREATOR);
    }

    public static final Creator<DynamicSubject> CREATOR = new Creator<DynamicSubject>() {
        @Override
        public DynamicSubject createFromParcel(Parcel source) {
            return new DynamicSubject(source);
        }

        @Override
        public DynamicSubject[] newArray(int size) {
            return new DynamicSubject[size];
        }
    };
}
