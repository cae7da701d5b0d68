/*
 * Holds the data returned with an invite-code result: a nested InviteCode home configuration,
 * account and code strings, login and new-unit identifiers, description, field and url text,
 * several int flags, and a nested ValidateCodeParams. It is Parcelable so it can be handed to
 * another screen. writeToParcel and the Parcel constructor share one fixed field order, and the
 * two nested objects are written as Parcelables that carry their own class name. The public
 * no-argument constructor leaves every field null or 0 for code that fills it through the setters.
 */
package com.elnoren.mobile.study.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.login.ValidateCodeParams;

/**
 * 邀请码返回数据
 */
public class InviteCodeResultData implements Parcelable {
    /**
     * The nested InviteCode may be null: writeParcelable records a null marker for it, and
     * readParcelable returns null for that marker.
     */
    private InviteCode homeConfig;
    private String accountkey;
    private String invitecode;
    private int loginid;
    private String newdxfid;
    private int newfid;
    private String newfname;
    private String des;
    private String field;
    private String url;
    private int abandonFlag;
    private int toolbarType;
    private int bizType;
    /**
     * The nested ValidateCodeParams must itself be Parcelable for writeParcelable to compile, and
     * it is rebuilt through its own class loader.
     */
    private ValidateCodeParams params;

    public InviteCodeResultData() {
    }

    public InviteCode getHomeConfig() {
        return homeConfig;
    }

    public void setHomeConfig(InviteCode homeConfig) {
        this.homeConfig = homeConfig;
    }

    public String getAccountkey() {
        return accountkey;
    }

    public void setAccountkey(String accountkey) {
        this.accountkey = accountkey;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public int getLoginid() {
        return loginid;
    }

    public void setLoginid(int loginid) {
        this.loginid = loginid;
    }

    public String getNewdxfid() {
        return newdxfid;
    }

    public void setNewdxfid(String newdxfid) {
        this.newdxfid = newdxfid;
    }

    public int getNewfid() {
        return newfid;
    }

    public void setNewfid(int newfid) {
        this.newfid = newfid;
    }

    public String getNewfname() {
        return newfname;
    }

    public void setNewfname(String newfname) {
        this.newfname = newfname;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public ValidateCodeParams getParams() {
        return params;
    }

    public void setParams(ValidateCodeParams params) {
        this.params = params;
    }

    public int getAbandonFlag() {
        return abandonFlag;
    }

    public void setAbandonFlag(int abandonFlag) {
        this.abandonFlag = abandonFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name before the object's fields, so the reader can find
        // the right CREATOR; flags are passed down unchanged.
        dest.writeParcelable(this.homeConfig, flags);
        dest.writeString(this.accountkey);
        dest.writeString(this.invitecode);
        dest.writeInt(this.loginid);
        dest.writeString(this.newdxfid);
        dest.writeInt(this.newfid);
        dest.writeString(this.newfname);
        dest.writeString(this.des);
        dest.writeString(this.field);
        dest.writeString(this.url);
        // The write order must match the constructor below field for field. Here abandonFlag comes
        // before toolbarType and bizType, unlike the order of the getters above.
        dest.writeInt(this.abandonFlag);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.bizType);
        dest.writeParcelable(this.params, flags);
    }

    /**
     * Mirrors writeToParcel. Reading one value out of order shifts every later field; for example,
     * swapping the toolbarType and bizType reads would store each value in the other field.
     */
    protected InviteCodeResultData(Parcel in) {
        // A class loader is needed to resolve the stored class name; InviteCode's loader is the
        // app's own, which can find app classes that the framework's default loader may not.
        this.homeConfig = in.readParcelable(InviteCode.class.getClassLoader());
        this.accountkey = in.readString();
        this.invitecode = in.readString();
        this.loginid = in.readInt();
        this.newdxfid = in.readString();
        this.newfid = in.readInt();
        this.newfname = in.readString();
        this.des = in.readString();
        this.field = in.readString();
        this.url = in.readString();
        this.abandonFlag = in.readInt();
        this.toolbarType = in.readInt();
        this.bizType = in.readInt();
        // This reads the last slot, so params must stay the final item written.
        this.params = in.readParcelable(ValidateCodeParams.class.getClassLoader());
    }

    public static final Creator<InviteCodeResultData> CREATOR = new Creator<InviteCodeResultData>() {
        @Override
        public InviteCodeResultData createFromParcel(Parcel in) {
            return new InviteCodeResultData(in);
        }

        @Override
        public InviteCodeResultData[] newArray(int size) {
            return new InviteCodeResultData[size];
        }
    };
}
