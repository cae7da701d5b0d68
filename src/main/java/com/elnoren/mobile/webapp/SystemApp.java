/*
 * Parcelable entry for a system app: a title, an int icon and an AppType, set in the constructor
 * and changeable through setters.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemApp implements Parcelable {
    private String title;
    private int icon;

    public enum AppType {
        SYSTEM_APP_OFFICE,SYSTEM_APP_EMAIL,SYSTEM_APP_CALCULATOR,
        SYSTEM_APP_BROWSER,SYSTEM_APP_RECORD,SYSTEM_APP_GALLERY,
        SYSTEM_APP_CAMERA,SYSTEM_APP_SETTING
    }

    private AppType appType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public SystemApp(String title, int icon, AppType appType) {
        this.title = title;
        this.icon = icon;
        this.appType = appType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(icon);
        // The enum travels as its ordinal, with -1 for null, so reordering AppType constants
        // changes which value a number maps to.
        dest.writeInt(appType == null ? -1 : appType.ordinal());
    }

    protected SystemApp(Parcel in) {
        title = in.readString();
        icon = in.readInt();
        int tmpAppType = in.readInt();
        // -1 restores null, and any other value indexes values(). For example, 2 gives
        // SYSTEM_APP_CALCULATOR.
        appType = tmpAppType == -1 ? null : AppType.values()[tmpAppType];
    }

    public static final Creator<SystemApp> CREATOR = new Creator<SystemApp>() {
        @Override
        public SystemApp createFromParcel(Parcel in) {
            return new SystemApp(in);
        }

        @Override
        public SystemApp[] newArray(int size) {
            return new SystemApp[size];
        }
    };
}
