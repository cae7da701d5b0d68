/*
 * Carries the settings of one live session so it can be written to a Parcel and rebuilt on the
 * other side. These include the push and play addresses, replay links, chat room, title,
 * introduction and several integer flags. The Parcel constructor and writeToParcel must handle
 * every field in the same order and with the same types. The nested PullLinks and ReplayUrl
 * objects travel as Parcelables inside it. Equality and hashing look only at streamName and vdoid,
 * so objects that differ in URLs or titles still count as equal.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveParams implements Parcelable {
    private String streamName;
    private String vdoid;
    private String pushUrl;//推流地址
    private int puid;
    private String iconUrl;
    private String userName;
    private String ViewerName;
    private PullLinks pullUrl;//播放地址
    private int type;
    private ReplayUrl downUrl;//回放地址
    private int liveState;
    private int modeType;
    /**
     * Starts at Integer.MIN_VALUE rather than 0 when built through the no-argument constructor.
     * After a Parcel round trip it holds whatever value was written.
     */
    private int chatRoomId = Integer.MIN_VALUE;//聊天室id
    private String liveTitle;//直播标题
    private String liveIntroduce;//直播介绍
    private int livestatus;
    private String source;
    private int directBroadcast;
    private int isYunShi;
    private String viewerUrl;
    private String liveId;
    private String courseId;

    public LiveParams() {
    }

    /**
     * Each read must mirror the matching write in writeToParcel, both in position and in type.
     * Adding a field means inserting it at the same place in both methods.
     */
    protected LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        pushUrl = in.readString();
        puid = in.readInt();
        iconUrl = in.readString();
        userName = in.readString();
        ViewerName = in.readString();
        // The class loader of the nested type is supplied so the Parcel can find that type's
        // CREATOR. A null written by writeParcelable comes back as null.
        pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        type = in.readInt();
        downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        liveState = in.readInt();
        modeType = in.readInt();
        // Restores chatRoomId from the stream, which overrides the Integer.MIN_VALUE field
        // default.
        chatRoomId = in.readInt();
        liveTitle = in.readString();
        liveIntroduce = in.readString();
        livestatus = in.readInt();
        source = in.readString();
        directBroadcast = in.readInt();
        isYunShi = in.readInt();
        viewerUrl = in.readString();
        liveId = in.readString();
        courseId = in.readString();
    }

    /**
     * Writes the fields in the exact sequence the Parcel constructor reads them. Strings and
     * Parcelables may be null, while the int fields always write a value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(pushUrl);
        dest.writeInt(puid);
        dest.writeString(iconUrl);
        dest.writeString(userName);
        dest.writeString(ViewerName);
        // The caller's flags are passed through to the nested Parcelable so it is written under
        // the same conditions.
        dest.writeParcelable(pullUrl, flags);
        dest.writeInt(type);
        dest.writeParcelable(downUrl, flags);
        dest.writeInt(liveState);
        dest.writeInt(modeType);
        dest.writeInt(chatRoomId);
        dest.writeString(liveTitle);
        dest.writeString(liveIntroduce);
        dest.writeInt(livestatus);
        dest.writeString(source);
        dest.writeInt(directBroadcast);
        dest.writeInt(isYunShi);
        dest.writeString(viewerUrl);
        dest.writeString(liveId);
        dest.writeString(courseId);
    }

    /**
     * Android reads this static field by name to create LiveParams objects, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            return new LiveParams(in);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };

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

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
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

    public String getViewerName() {
        return ViewerName;
    }

    public void setViewerName(String viewerName) {
        ViewerName = viewerName;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(PullLinks pullUrl) {
        this.pullUrl = pullUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(ReplayUrl downUrl) {
        this.downUrl = downUrl;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    /**
     * Returns Integer.MIN_VALUE if no value was ever set or unparcelled.
     */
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

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getDirectBroadcast() {
        return directBroadcast;
    }

    public int getIsYunShi() {
        return isYunShi;
    }

    public void setIsYunShi(int isYunShi) {
        this.isYunShi = isYunShi;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        this.viewerUrl = viewerUrl;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so a subclass instance is never equal to a plain
        // LiveParams.
        if (o == null || getClass() != o.getClass()) return false;
        LiveParams liveParams = (LiveParams) o;
        // Each comparison is null-safe: two null streamName values match, while null against
        // non-null does not. Only streamName and vdoid take part.
        if (streamName != null ? !streamName.equals(liveParams.streamName) : liveParams.streamName != null) return false;
        return vdoid != null ? vdoid.equals(liveParams.vdoid) : liveParams.vdoid == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. For example, with both null, result becomes 31 + 0 =
        // 31, then 31 * 31 + 0 = 961.
        int result = 31 + (streamName != null ? streamName.hashCode() : 0);
        result = 31 * result + (vdoid != null ? vdoid.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled data holds no special objects such as file descriptors.
        return 0;
    }
}
