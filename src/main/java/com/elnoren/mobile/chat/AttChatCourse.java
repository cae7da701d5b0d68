/*
 * Holds one course or chat card entry, filled through its setters, and carries it between Android
 * components as a Parcelable. The protected Parcel constructor and writeToParcel must visit the
 * same fields in the same order, and each new field must be added to both at the same position.
 * The description map is the raw source for live-stream settings: getLiveParams converts it to
 * LiveParams on first use when type is 4 and caches the result, and setDescription drops that
 * cache. The two transient fields, liveParams and mLiveStatus, are never written to a Parcel, so a
 * copy rebuilt from one starts with both null.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.gartetor.common.GsonProvider;

import java.util.HashMap;

public class AttChatCourse implements Parcelable {
    private String id;
    private String title; // 主题
    private String subTitle; //附标题
    private String url;
    private String logo;
    private int type;
    private int status;
    private int msgStatus;
    private String extraInfo;
    private long msgTime;// 最后一条消息的时间
    /**
     * Starts at 1 for objects made with the no-arg constructor; the Parcel constructor overwrites
     * it with whatever value was written.
     */
    private int toolbarType = 1;

    /**
     * Raw, untyped map that crosses a Parcel through writeSerializable, so every key and value in
     * it must be Serializable or writing fails.
     */
    private HashMap description;


    /**
     * Lazily built view of description, assigned only in getLiveParams and cleared in
     * setDescription; being transient, Gson skips it by default, and writeToParcel leaves it out.
     */
    private transient LiveParams liveParams;

    public LiveStatus getLiveStatus() {
        return mLiveStatus;
    }

    public void setLiveStatus(LiveStatus liveStatus) {
        mLiveStatus = liveStatus;
    }

    /**
     * Package-private and settable from outside; it is not written to the Parcel, so it reads back
     * as null after a Parcel round trip.
     */
    transient LiveStatus mLiveStatus;



    private String typeTitle;//二级分类
    private String tjTitle;//推荐标签

    private String startends; // 活动时间控制
    public AttCourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(AttCourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    private AttCourseInfo courseInfo;

    public String getId() {
        return id;
    }

    public String getStartends() {
        return startends;
    }

    public void setStartends(String startends) {
        this.startends = startends;
    }

    public int getIfReview() {
        return ifReview;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    private int ifReview;
    private int activeType;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public GroupDiscussParm getGroup() {
        return group;
    }

    public void setGroup(GroupDiscussParm group) {
        this.group = group;
    }

    private GroupDiscussParm group; // 话题

    private int ishtml;
    private String timeLongch;
    private String sendurl;

    private String  cardStatusTip;

    public int getIshtml() {
        return ishtml;
    }

    public void setIshtml(int ishtml) {
        this.ishtml = ishtml;
    }

    public String getTimeLongch() {
        return timeLongch;
    }

    public void setTimeLongch(String timeLongch) {
        this.timeLongch = timeLongch;
    }

    public String getSendurl() {
        return sendurl;
    }

    public void setSendurl(String sendurl) {
        this.sendurl = sendurl;
    }

    public String getCardStatusTip() {
        return cardStatusTip;
    }

    public void setCardStatusTip(String cardStatusTip) {
        this.cardStatusTip = cardStatusTip;
    }

    public HashMap getDescription() {
        return description;
    }

    public void setDescription(HashMap description) {
        // Drop the cached LiveParams first so the next getLiveParams call rebuilds it from the new
        // map instead of returning values taken from the old one.
        this.liveParams = null;
        this.description = description;
    }

    private int aid;
    private String planId;
    private int sort;
    private String curl;
    private String general;
    private String createtime;
    private String sourcename;
    private int atype;
    private String atypeName;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public String getAtypeName() {
        return atypeName;
    }

    public void setAtypeName(String atypeName) {
        this.atypeName = atypeName;
    }

    /**
     * Returns null unless type is 4 and description is non-null, or a value was cached earlier
     * while both held. Example: with type 4 and a map, the first call converts and stores; a
     * second call skips the block and returns the same object, even if the map was changed in
     * place, since only setDescription clears the cache.
     */
    public LiveParams getLiveParams() {
        // Live cards (type 4) carry their parameters in the description map
        if (description != null && liveParams == null && type == 4 ) {
            // Serializing the map back to JSON and parsing it as LiveParams lets Gson match keys
            // to LiveParams fields without hand-written copying; keys with no matching field are
            // ignored.
            String json = GsonProvider.getGson().toJson(description);
            liveParams = GsonProvider.getGson().fromJson(json, LiveParams.class);
        }
        return liveParams;
    }

    /**
     * Required by the Parcelable contract; the platform uses it to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<AttChatCourse> CREATOR = new Creator<AttChatCourse>() {
        @Override
        public AttChatCourse createFromParcel(Parcel source) {
            return new AttChatCourse(source);
        }

        @Override
        public AttChatCourse[] newArray(int size) {
            return new AttChatCourse[size];
        }
    };

    /**
     * Leaves every field at its default: toolbarType 1, no description, no cached live parameters.
     */
    public AttChatCourse() {

    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; one mismatch shifts every later
     * read onto the wrong values.
     */
    protected AttChatCourse(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.url = in.readString();
        this.logo = in.readString();
        this.type = in.readInt();
        this.status = in.readInt();
        this.msgStatus = in.readInt();
        this.msgTime = in.readLong();
        this.toolbarType = in.readInt();
        // Unchecked cast of whatever map was written in the matching slot of writeToParcel.
        this.description = (HashMap) in.readSerializable();
        this.typeTitle = in.readString();
        this.tjTitle = in.readString();
        this.startends = in.readString();
        this.activeType = in.readInt();
        this.ifReview = in.readInt();
        this.extraInfo = in.readString();
        this.ishtml = in.readInt();
        this.sendurl = in.readString();
        this.timeLongch = in.readString();
        this.cardStatusTip = in.readString();
        // The class loader lets the platform find the CREATOR for the class name that
        // writeParcelable recorded, so a ChatCourseInfo stored here comes back as a
        // ChatCourseInfo.
        this.courseInfo = in.readParcelable(AttCourseInfo.class.getClassLoader());
        this.group = in.readParcelable(GroupDiscussParm.class.getClassLoader());
        this.aid = in.readInt();
        this.planId = in.readString();
        this.sort = in.readInt();
        this.curl = in.readString();
        this.general = in.readString();
        this.createtime = in.readString();
        this.sourcename = in.readString();
        this.atype = in.readInt();
        this.atypeName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.url);
        dest.writeString(this.logo);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.msgStatus);
        dest.writeLong(this.msgTime);
        dest.writeInt(this.toolbarType);
        dest.writeSerializable(this.description);
        dest.writeString(this.typeTitle);
        dest.writeString(this.tjTitle);
        dest.writeString(this.startends);
        dest.writeInt(this.activeType);
        dest.writeInt(this.ifReview);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.ishtml);
        dest.writeString(this.sendurl);
        dest.writeString(this.timeLongch);
        dest.writeString(this.cardStatusTip);
        // writeParcelable records the runtime class name before the object, so a null value or a
        // subclass instance is restored as it was.
        dest.writeParcelable(this.courseInfo, flags);
        dest.writeParcelable(this.group, flags);
        dest.writeInt(this.aid);
        dest.writeString(this.planId);
        dest.writeInt(this.sort);
        dest.writeString(this.curl);
        dest.writeString(this.general);
        dest.writeString(this.createtime);
        dest.writeString(this.sourcename);
        dest.writeInt(this.atype);
        dest.writeString(this.atypeName);
    }
}
