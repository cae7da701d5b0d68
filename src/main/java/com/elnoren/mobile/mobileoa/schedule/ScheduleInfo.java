package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One schedule item: a row of ScheduleDao's ScheduleTable (columns of the same names; cid is the local row id,
 * sid the server's id) and the att_schedule of an attachment. A flag of 1 marks a group header row of the list.
 */
public class ScheduleInfo implements Parcelable {
    /**
     * ScheduleFragment passes this as the "scheduleID" extra. ScheduleLabelSync uses it to find
     * the row when it stores the service's answer.
     */
    private int cid;
    /**
     * Stays 0 until ScheduleLabelSync.addToServer stores the id the service returned. It is sent
     * as "id" when the to-do is edited or deleted on the service.
     */
    private int sid;
    private String title;
    private String content;
    private int priority;
    private String priorityname;
    private int prioritynew;
    private long remindtime;
    /**
     * A value of 0 means no time is set, and ScheduleRemindAlertActivity then shows no time line.
     */
    private long happentime;
    private long creattime;
    private int remindState;
    /**
     * 1 means done and 0 means open; these are the values ScheduleFragment and
     * ScheduleRemindAlertActivity pass to ScheduleReminder.updateDoneState.
     */
    private int donestate;
    private int readstate;
    private String lable;
    /**
     * Holds the linked label's ScheduleLabelInfo.getLinkId value: the label's server id, or its
     * local id while that label is not yet synced.
     */
    private int lableId;
    private int orderposition;
    private int typefrom;
    private String attContent;
    /**
     * Posted to the service as "puid"; ScheduleLabelSync sends null as an empty string.
     */
    private String account;
    /**
     * Sync mark read by ScheduleLabelSync, which sets it back to 0 in the table once the service
     * takes the change.
     */
    private int doType;
    private int flag;

    public ScheduleInfo() {
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getPriorityname() {
        return priorityname;
    }

    public void setPriorityname(String priorityname) {
        this.priorityname = priorityname;
    }

    public int getPrioritynew() {
        return prioritynew;
    }

    public void setPrioritynew(int prioritynew) {
        this.prioritynew = prioritynew;
    }

    public long getRemindtime() {
        return remindtime;
    }

    public void setRemindtime(long remindtime) {
        this.remindtime = remindtime;
    }

    public long getHappentime() {
        return happentime;
    }

    public void setHappentime(long happentime) {
        this.happentime = happentime;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public int getDonestate() {
        return donestate;
    }

    public void setDonestate(int donestate) {
        this.donestate = donestate;
    }

    public int getReadstate() {
        return readstate;
    }

    public void setReadstate(int readstate) {
        this.readstate = readstate;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getLableId() {
        return lableId;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public int getOrderposition() {
        return orderposition;
    }

    public void setOrderposition(int orderposition) {
        this.orderposition = orderposition;
    }

    public int getTypefrom() {
        return typefrom;
    }

    public void setTypefrom(int typefrom) {
        this.typefrom = typefrom;
    }

    public String getAttContent() {
        return attContent;
    }

    public void setAttContent(String attContent) {
        this.attContent = attContent;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel's layout. The constructor below reads it back
        // one-for-one, so any new field must be added at the same place in both.
        dest.writeInt(cid);
        dest.writeInt(sid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(priority);
        dest.writeString(priorityname);
        dest.writeInt(prioritynew);
        dest.writeLong(remindtime);
        dest.writeLong(happentime);
        dest.writeLong(creattime);
        dest.writeInt(remindState);
        dest.writeInt(donestate);
        dest.writeInt(readstate);
        dest.writeString(lable);
        dest.writeInt(lableId);
        dest.writeInt(orderposition);
        dest.writeInt(typefrom);
        dest.writeString(attContent);
        dest.writeString(account);
        dest.writeInt(doType);
        dest.writeInt(flag);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Null strings come back as null. Outside this
     * class and its package, instances are built through CREATOR.
     */
    protected ScheduleInfo(Parcel in) {
        cid = in.readInt();
        sid = in.readInt();
        title = in.readString();
        content = in.readString();
        priority = in.readInt();
        priorityname = in.readString();
        prioritynew = in.readInt();
        remindtime = in.readLong();
        happentime = in.readLong();
        creattime = in.readLong();
        remindState = in.readInt();
        donestate = in.readInt();
        readstate = in.readInt();
        lable = in.readString();
        lableId = in.readInt();
        orderposition = in.readInt();
        typefrom = in.readInt();
        attContent = in.readString();
        account = in.readString();
        doType = in.readInt();
        flag = in.readInt();
    }

    /**
     * Android looks this field up by the name CREATOR when it rebuilds the object, for example in
     * getParcelableExtra.
     */
    public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel source) {
            return new ScheduleInfo(source);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
