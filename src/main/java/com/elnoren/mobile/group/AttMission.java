/*
 * Holds a mission's id, kind number, title, content, logo, share link and notice id, and copies
 * them into and out of a Parcel in one fixed order so the object can travel in intents and
 * bundles.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mission (activity) attached to a topic, chat or note; atype tells the kind of mission.
 */
public class AttMission implements Parcelable {
    private String aid;
    /**
     * Defaults to 0 when never set; the code here does not restrict its values.
     */
    private int atype;
    private String title;
    private String content;
    private String alogo;
    private String shareUrl;
    /**
     * An int, so it is written with writeInt and must be read back with readInt at the last
     * position.
     */
    private int noticeId;

    public AttMission() {
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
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

    public String getAlogo() {
        return alogo;
    }

    public void setAlogo(String alogo) {
        this.alogo = alogo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * aid is written first and noticeId last, and the Parcel constructor follows this same
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aid);
        dest.writeInt(this.atype);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.alogo);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.noticeId);
    }

    /**
     * The two ints sit at the second and seventh positions; reading a string where an int was
     * written would shift everything after it.
     */
    protected AttMission(Parcel in) {
        this.aid = in.readString();
        this.atype = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.alogo = in.readString();
        this.shareUrl = in.readString();
        this.noticeId = in.readInt();
    }

    /**
     * Rebuilds an AttMission from a parcel through the protected constructor.
     */
    public static final Creator<AttMission> CREATOR = new Creator<AttMission>() {
        @Override
        public AttMission createFromParcel(Parcel source) {
            return new AttMission(source);
        }

        @Override
        public AttMission[] newArray(int size) {
            return new AttMission[size];
        }
    };
}
