/*
 * Models a resource's control settings (account key, category, login requirements and availability
 * flags) and moves them between components through a Parcel. The setters and getters are plain
 * field access, and writeToParcel and the Parcel constructor handle the nine fields in the same
 * fixed order. equals and hashCode cover all nine fields, so any difference, including a null
 * string against a non-null one, makes two instances unequal.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对应html5 res对象下的control字段
 *
 */
public class ResControl implements Parcelable {

    private String accountKey;
    private int available;//1可用，0不可用
    private String cataName;
    private String cataid;
    private int loginId;
    private String loginUrl;
    private int needLogin;     //"needLogin":0,--当前应用是否应该增加登录校验，1增加，0不增加。
    private String otherConfig;
    private String usable;        //当前应用是不是仅限pc使用，true标示仅限pc使用，false标示不限制pc使用。pc单元入口，那么此值必须为false。

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public int getAvailable() {
        return available;
    }

    public String getCataName() {
        return cataName;
    }

    public String getCataid() {
        return cataid;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public String getUsable() {
        return usable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ints and Strings alternate here, and the constructor must call readInt and readString in the
     * same alternation. Otherwise every field after the mismatch is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountKey);
        dest.writeInt(this.available);
        dest.writeString(this.cataName);
        dest.writeString(this.cataid);
        dest.writeInt(this.loginId);
        dest.writeString(this.loginUrl);
        dest.writeInt(this.needLogin);
        dest.writeString(this.otherConfig);
        dest.writeString(this.usable);
    }

    public ResControl() {
    }

    /**
     * Mirrors writeToParcel line for line. Adding a field means adding it at the same position in
     * both methods.
     */
    protected ResControl(Parcel in) {
        this.accountKey = in.readString();
        this.available = in.readInt();
        this.cataName = in.readString();
        this.cataid = in.readString();
        this.loginId = in.readInt();
        this.loginUrl = in.readString();
        this.needLogin = in.readInt();
        this.otherConfig = in.readString();
        this.usable = in.readString();
    }

    /**
     * Android looks up this CREATOR by name when unparcelling; newArray only allocates empty
     * slots.
     */
    public static final Creator<ResControl> CREATOR = new Creator<ResControl>() {
        @Override
        public ResControl createFromParcel(Parcel source) {
            return new ResControl(source);
        }

        @Override
        public ResControl[] newArray(int size) {
            return new ResControl[size];
        }
    };

    /**
     * Checks the three ints first as a cheap early exit, then each string with the null-safe
     * pattern: two strings match when both are null or when equals holds.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResControl that = (ResControl) o;

        if (available != that.available) return false;
        if (loginId != that.loginId) return false;
        if (needLogin != that.needLogin) return false;
        if (accountKey != null ? !accountKey.equals(that.accountKey) : that.accountKey != null)
            return false;
        if (cataName != null ? !cataName.equals(that.cataName) : that.cataName != null)
            return false;
        if (cataid != null ? !cataid.equals(that.cataid) : that.cataid != null) return false;
        if (loginUrl != null ? !loginUrl.equals(that.loginUrl) : that.loginUrl != null)
            return false;
        if (otherConfig != null ? !otherConfig.equals(that.otherConfig) : that.otherConfig != null)
            return false;
        return usable != null ? usable.equals(that.usable) : that.usable == null;

    }

    /**
     * Starts from accountKey's hash, or 0 when it is null, then for each later field multiplies by
     * 31 and adds. For example, with accountKey null and available 1, the result is 1, and a null
     * cataName then makes it 31. Int overflow wraps silently, which is harmless for a hash, and
     * the field set matches equals.
     */
    @Override
    public int hashCode() {
        int result = accountKey != null ? accountKey.hashCode() : 0;
        result = 31 * result + available;
        result = 31 * result + (cataName != null ? cataName.hashCode() : 0);
        result = 31 * result + (cataid != null ? cataid.hashCode() : 0);
        result = 31 * result + loginId;
        result = 31 * result + (loginUrl != null ? loginUrl.hashCode() : 0);
        result = 31 * result + needLogin;
        result = 31 * result + (otherConfig != null ? otherConfig.hashCode() : 0);
        result = 31 * result + (usable != null ? usable.hashCode() : 0);
        return result;
    }
}
