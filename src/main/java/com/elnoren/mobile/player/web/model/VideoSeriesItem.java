/*
 * Parcelable model for one video in a series, holding its name, stream and clarity URLs, cover,
 * subtitle link, series id and an int currentPlay. Parcel reads are positional, so writeToParcel
 * and the Parcel constructor must handle the fields in exactly the same order. CREATOR rebuilds
 * instances through that constructor.
 */
package com.elnoren.mobile.player.web.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.videoplayer.model.ClarityItem;

import java.util.List;

public class VideoSeriesItem implements Parcelable {
    private String videoId;
    private String videoName;
    private String peaker;
    private String videoUrl;
    private List<ClarityItem> clarityList;
    private String coverUrl; // 封面地址
    private String m3u8Url;
    private String seriesId;
    /**
     * Defaults to 0 when constructed directly; parceling preserves whatever value was set.
     */
    private int currentPlay = 0;
    private String abstractInfo;
    private String subtitleUrl; // 字幕链接
    public VideoSeriesItem() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them. Adding a field means inserting it
     * at the same position in both methods, or every later field reads the wrong data.
     */
    protected VideoSeriesItem(Parcel in) {
        videoId = in.readString();
        videoName = in.readString();
        peaker = in.readString();
        videoUrl = in.readString();
        // Pairs with writeTypedList below; a null list written there is read back as null rather
        // than as an empty list.
        clarityList = in.createTypedArrayList(ClarityItem.CREATOR);
        coverUrl = in.readString();
        m3u8Url = in.readString();
        seriesId = in.readString();
        currentPlay = in.readInt();
        abstractInfo = in.readString();
        subtitleUrl = in.readString();
    }

    public static final Creator<VideoSeriesItem> CREATOR = new Creator<VideoSeriesItem>() {
        @Override
        public VideoSeriesItem createFromParcel(Parcel in) {
            return new VideoSeriesItem(in);
        }

        @Override
        public VideoSeriesItem[] newArray(int size) {
            return new VideoSeriesItem[size];
        }
    };

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getPeaker() {
        return peaker;
    }

    public void setPeaker(String peaker) {
        this.peaker = peaker;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<ClarityItem> getClarityList() {
        return clarityList;
    }

    public void setClarityList(List<ClarityItem> clarityList) {
        this.clarityList = clarityList;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public int getCurrentPlay() {
        return currentPlay;
    }

    public void setCurrentPlay(int currentPlay) {
        this.currentPlay = currentPlay;
    }

    public String getAbstractInfo() {
        return abstractInfo;
    }

    public void setAbstractInfo(String abstractInfo) {
        this.abstractInfo = abstractInfo;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must stay identical to the Parcel constructor's reads, including the typed
     * clarity list between videoUrl and coverUrl.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(videoName);
        dest.writeString(peaker);
        dest.writeString(videoUrl);
        dest.writeTypedList(clarityList);
        dest.writeString(coverUrl);
        dest.writeString(m3u8Url);
        dest.writeString(seriesId);
        dest.writeInt(currentPlay);
        dest.writeString(abstractInfo);
        dest.writeString(subtitleUrl);
    }
}
