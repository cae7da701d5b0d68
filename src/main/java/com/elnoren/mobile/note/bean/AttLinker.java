/*
 * Holds the four strings of a link card and carries them across a Parcel: the Parcel constructor
 * reads them in the same order writeToParcel writes them (title, text, image address, page
 * address). CREATOR is how Android rebuilds an instance from that Parcel. The getters and setters
 * are plain field access with no checks, so any field may be null.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Link-card attachment ("att_linker" of an Attachment, type 31): a page's title, text, cover image
 * and address.
 */
public class AttLinker implements Parcelable {
    /**
     * Parcelable requires a public static field named CREATOR; without it, reading an AttLinker
     * out of a Parcel fails at run time.
     */
    public static final Creator<AttLinker> CREATOR = new Creator<AttLinker>() {
        @Override
        public AttLinker createFromParcel(Parcel in) {
            return new AttLinker(in);
        }

        @Override
        public AttLinker[] newArray(int size) {
            return new AttLinker[size];
        }
    };

    private String title;
    private String textContent;
    private String imgUrl;
    private String url;

    public AttLinker() {
    }

    protected AttLinker(Parcel in) {
        // These reads must match the write order exactly; swapping two lines would put, for
        // example, the title into textContent.
        title = in.readString();
        textContent = in.readString();
        imgUrl = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(textContent);
        dest.writeString(imgUrl);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
