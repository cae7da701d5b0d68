/*
 * Carries the target of a reward between screens as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them: eight strings, then the attachment, then
 * the live info. Any new field must therefore be written and read at the same position in both
 * methods. CREATOR rebuilds instances through that constructor.
 */
package com.elnoren.mobile.redpaper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a reward or red packet is given for: the kind of target (stype), its id and name, and
 * what is shown with it. Sent to the reward page as JSON. The attachment (an
 * {@code com.elnoren.mobile.attachment.Attachment}) and the live info (a
 * {@code com.elnoren.mobile.live.LiveParams}) are kept as the parcelables they are.
 */
public class RedPaperParam implements Parcelable {

    private String appid;
    private String stype;
    private String sid;
    private String name;
    private String sid2;
    private String name2;
    private String logo;
    private String discription;
    /**
     * Typed as plain Parcelable so any parcelable attachment type can be stored; that type's own
     * CREATOR rebuilds it on read.
     */
    private Parcelable attachment;
    private Parcelable liveInfo;

    public RedPaperParam() {
    }

    protected RedPaperParam(Parcel in) {
        appid = in.readString();
        stype = in.readString();
        sid = in.readString();
        name = in.readString();
        sid2 = in.readString();
        name2 = in.readString();
        logo = in.readString();
        discription = in.readString();
        // This class's class loader is used to find the nested object's CREATOR. A null written by
        // writeParcelable reads back as null.
        attachment = in.readParcelable(RedPaperParam.class.getClassLoader());
        liveInfo = in.readParcelable(RedPaperParam.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(stype);
        dest.writeString(sid);
        dest.writeString(name);
        dest.writeString(sid2);
        dest.writeString(name2);
        dest.writeString(logo);
        dest.writeString(discription);
        // flags are passed on so the nested parcelables see the same write context, such as a
        // return-value write.
        dest.writeParcelable(attachment, flags);
        dest.writeParcelable(liveInfo, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special contents such as file descriptors; the nested
        // parcelables are not consulted.
        return 0;
    }

    /**
     * The static field the platform uses to rebuild instances. newArray only allocates the array
     * and leaves every slot null.
     */
    public static final Creator<RedPaperParam> CREATOR = new Creator<RedPaperParam>() {
        @Override
        public RedPaperParam createFromParcel(Parcel in) {
            return new RedPaperParam(in);
        }

        @Override
        public RedPaperParam[] newArray(int size) {
            return new RedPaperParam[size];
        }
    };

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSid2() {
        return sid2;
    }

    public void setSid2(String sid2) {
        this.sid2 = sid2;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public Parcelable getAttachment() {
        return attachment;
    }

    public void setAttachment(Parcelable attachment) {
        this.attachment = attachment;
    }

    public Parcelable getLiveInfo() {
        return liveInfo;
    }

    public void setLiveInfo(Parcelable liveInfo) {
        this.liveInfo = liveInfo;
    }
}
