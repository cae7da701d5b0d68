/*
 * Holds seven string fields describing one audio item, with getters and setters, and moves them
 * across a Parcel. writeToParcel writes the fields and the Parcel constructor reads them back in
 * the same fixed order; CREATOR calls that constructor to rebuild instances.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectAudioProfile implements Parcelable {
    private String mediaId;
    private String mediaTitle;
    private String mediaLogoURL;
    private String mediaLocalPath;
    private String mediaPath;
    private String mediaInfoUrl;
    /**
     * Stored as text; nothing in this class parses it as a number.
     */
    private String duration;

    /**
     * The only constructor reads the strings in exactly the order writeToParcel writes them.
     * Adding or reordering a field means changing both places at the same position; otherwise each
     * later value lands in the wrong field.
     */
    protected SubjectAudioProfile(Parcel in) {
        mediaId = in.readString();
        mediaTitle = in.readString();
        mediaLogoURL = in.readString();
        mediaLocalPath = in.readString();
        mediaPath = in.readString();
        mediaInfoUrl = in.readString();
        duration = in.readString();
    }


    /**
     * Android uses this static CREATOR to rebuild objects from a Parcel; newArray provides typed
     * arrays of the requested size.
     */
    public static final Creator<SubjectAudioProfile> CREATOR = new Creator<SubjectAudioProfile>() {
        @Override
        public SubjectAudioProfile createFromParcel(Parcel in) {
            return new SubjectAudioProfile(in);
        }

        @Override
        public SubjectAudioProfile[] newArray(int size) {
            return new SubjectAudioProfile[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the written content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written with writeString, which also carries null values through the
        // Parcel.
        dest.writeString(mediaId);
        dest.writeString(mediaTitle);
        dest.writeString(mediaLogoURL);
        dest.writeString(mediaLocalPath);
        dest.writeString(mediaPath);
        dest.writeString(mediaInfoUrl);
        dest.writeString(duration);
    }


    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public String getMediaLogoURL() {
        return mediaLogoURL;
    }

    public void setMediaLogoURL(String mediaLogoURL) {
        this.mediaLogoURL = mediaLogoURL;
    }

    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaInfoUrl() {
        return mediaInfoUrl;
    }

    public void setMediaInfoUrl(String mediaInfoUrl) {
        this.mediaInfoUrl = mediaInfoUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
