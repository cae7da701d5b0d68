/*
 * Moves a chat-room live's details between screens as a Parcel. writeToParcel writes the eleven
 * fields in a fixed order, and the protected constructor, reached through CREATOR, reads them back
 * in that same order. The other members only get and set the fields.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.PullLinks;

/**
 * A live started from a chat room, as the live screen hands it back ("chatLiveInfo"): who streams it, its stream
 * and urls, its chat room and its title and introduction, from which the room builds the live's parameters.
 */
public class ChatLiveInfo2 implements Parcelable {
    private String puid;
    private String streamName;
    private String vdoid;
    private String pushUrl;
    /**
     * The pull links travel as a nested Parcelable, so PullLinks must itself be Parcelable; a null
     * value is written as null and read back as null.
     */
    private PullLinks pullUrl;
    private String viewerName;
    /**
     * A plain int, so an info built with the no-argument constructor and never set carries chat
     * room 0.
     */
    private int chatRoomId;
    private String liveTitle;
    private String liveIntroduce;
    private String iconUrl;
    private String userName;

    public ChatLiveInfo2() {
    }

    /**
     * The order of these reads must match writeToParcel exactly. Parcel keeps no field names, so
     * swapping two reads of the same kind, such as streamName and pushUrl, does not fail: it
     * silently exchanges their values.
     */
    protected ChatLiveInfo2(Parcel in) {
        puid = in.readString();
        streamName = in.readString();
        vdoid = in.readString();
        pushUrl = in.readString();
        // PullLinks' own class loader is passed so the nested object's creator can be found when
        // the parcel is read by a loader that does not know the app's classes.
        pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        viewerName = in.readString();
        chatRoomId = in.readInt();
        liveTitle = in.readString();
        liveIntroduce = in.readString();
        iconUrl = in.readString();
        userName = in.readString();
    }

    public static final Creator<ChatLiveInfo2> CREATOR = new Creator<ChatLiveInfo2>() {
        @Override
        public ChatLiveInfo2 createFromParcel(Parcel in) {
            return new ChatLiveInfo2(in);
        }

        @Override
        public ChatLiveInfo2[] newArray(int size) {
            return new ChatLiveInfo2[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(pushUrl);
        // Writes the class name before the object's fields, which readParcelable needs to find the
        // creator; flags are passed through unchanged.
        dest.writeParcelable(pullUrl, flags);
        dest.writeString(viewerName);
        dest.writeInt(chatRoomId);
        dest.writeString(liveTitle);
        dest.writeString(liveIntroduce);
        dest.writeString(iconUrl);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        // 0, because none of the eleven fields holds a file descriptor.
        return 0;
    }

    /** The streamer's puid, a number as text. */
    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(PullLinks pullUrl) {
        this.pullUrl = pullUrl;
    }

    public String getViewerName() {
        return viewerName;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public void setLiveIntroduce(String liveIntroduce) {
        this.liveIntroduce = liveIntroduce;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
