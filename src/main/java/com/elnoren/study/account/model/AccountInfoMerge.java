/*
 * Parcelable holder of an int id, two URL strings, three tip strings and a jsonString, with plain
 * getters and setters and no validation.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfoMerge implements Parcelable {
    private int id;
    private String boundUrl;
    private String loginUrl;
    private String tipTitle;
    private String tipUname;
    private String tipPwd;

    /**
     * jsonString is kept as raw text; nothing in this class parses it or keeps it in step with the
     * other fields.
     */
    private String jsonString;

    public AccountInfoMerge() {
    }

    /**
     * id is read first, then the six strings, matching writeToParcel. Swapping two of these string
     * reads would silently swap their values, since both sides are strings and nothing fails.
     */
    protected AccountInfoMerge(Parcel in) {
        id = in.readInt();
        boundUrl = in.readString();
        loginUrl = in.readString();
        tipTitle = in.readString();
        tipUname = in.readString();
        tipPwd = in.readString();
        jsonString = in.readString();
    }

    /**
     * CREATOR sits before writeToParcel here, but its place in the file has no effect; only its
     * name and its public static form matter.
     */
    public static final Creator<AccountInfoMerge> CREATOR = new Creator<AccountInfoMerge>() {
        @Override
        public AccountInfoMerge createFromParcel(Parcel in) {
            return new AccountInfoMerge(in);
        }

        @Override
        public AccountInfoMerge[] newArray(int size) {
            return new AccountInfoMerge[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written first as an int, so a new field should be appended after jsonString on
        // both sides.
        dest.writeInt(id);
        dest.writeString(boundUrl);
        dest.writeString(loginUrl);
        dest.writeString(tipTitle);
        dest.writeString(tipUname);
        dest.writeString(tipPwd);
        dest.writeString(jsonString);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getTipUname() {
        return tipUname;
    }

    public void setTipUname(String tipUname) {
        this.tipUname = tipUname;
    }

    public String getTipPwd() {
        return tipPwd;
    }

    public void setTipPwd(String tipPwd) {
        this.tipPwd = tipPwd;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
