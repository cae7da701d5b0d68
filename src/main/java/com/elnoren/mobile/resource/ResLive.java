/*
 * Holds a live-stream entry (ids, titles, logo, toolbar and type codes) plus two nested Parcelable
 * objects for pull links and the replay URL, and transfers the whole graph through a Parcel.
 * writeToParcel writes the eight scalar fields first and the two nested objects last, and the
 * Parcel constructor reads them back in that order. Getters return whatever was set or read,
 * including null for nested objects that were never assigned.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.PullLinks;
import com.elnoren.mobile.live.ReplayUrl;

public class ResLive implements Parcelable {

    private String liveId;
    private String streamName;
    private String logo;
    private String subTitle;
    private String title;
    private String userName;
    private int toolbarType; //(1表示第三方 2,表示聊天室 3表示答题卡)
    private int type;

    private PullLinks pullUrl;
    private ReplayUrl downUrl;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(PullLinks pullUrl) {
        this.pullUrl = pullUrl;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(ReplayUrl downUrl) {
        this.downUrl = downUrl;
    }

    public ResLive() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records the nested object's class name before its contents and accepts null,
     * so pullUrl or downUrl may be unset. flags is passed through to those nested writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveId);
        dest.writeString(this.streamName);
        dest.writeString(this.logo);
        dest.writeString(this.subTitle);
        dest.writeString(this.title);
        dest.writeString(this.userName);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.type);
        dest.writeParcelable(this.pullUrl, flags);
        dest.writeParcelable(this.downUrl, flags);
    }

    /**
     * readParcelable gets each nested type's class loader so that the class name stored in the
     * parcel can be resolved. Swapping the last two reads would hand a ReplayUrl to the PullLinks
     * field and fail at the assignment cast.
     */
    protected ResLive(Parcel in) {
        this.liveId = in.readString();
        this.streamName = in.readString();
        this.logo = in.readString();
        this.subTitle = in.readString();
        this.title = in.readString();
        this.userName = in.readString();
        this.toolbarType = in.readInt();
        this.type = in.readInt();
        this.pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        this.downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild instances; newArray allocates an array of nulls.
     */
    public static final Parcelable.Creator<ResLive> CREATOR = new Parcelable.Creator<ResLive>() {
        @Override
        public ResLive createFromParcel(Parcel source) {
            return new ResLive(source);
        }

        @Override
        public ResLive[] newArray(int size) {
            return new ResLive[size];
        }
    };
}
