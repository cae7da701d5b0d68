/*
 * Holds a subject attachment's settings, including a nested SourceConfig, and carries them across
 * a Parcel. writeToParcel writes aid, useClientTool, otherConfig, the SourceConfig, appurl and
 * level, and the Parcel constructor reads them back in that same order, so a new field must be
 * added to both at the same position.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings sent with a subject attachment: the app it opens and its source.
 */
public class SubjectSettings implements Parcelable {
    private String aid;
    /**
     * useClientTool and level default to 0 until set.
     */
    private int useClientTool;
    private String otherConfig;
    /**
     * May be null; writeParcelable writes a null marker for it and readParcelable then returns
     * null.
     */
    private SourceConfig sourceConfig;
    private String appurl;
    private int level;

    public SubjectSettings() {
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aid);
        dest.writeInt(this.useClientTool);
        dest.writeString(this.otherConfig);
        // writeParcelable records the class name before SourceConfig's own fields, so the reader
        // can find its CREATOR.
        dest.writeParcelable(this.sourceConfig, flags);
        dest.writeString(this.appurl);
        dest.writeInt(this.level);
    }

    protected SubjectSettings(Parcel in) {
        this.aid = in.readString();
        this.useClientTool = in.readInt();
        this.otherConfig = in.readString();
        // SourceConfig's class loader is passed so the nested class name written above can be
        // resolved when reading.
        this.sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
        this.appurl = in.readString();
        this.level = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild a SubjectSettings; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<SubjectSettings> CREATOR = new Creator<SubjectSettings>() {
        @Override
        public SubjectSettings createFromParcel(Parcel source) {
            return new SubjectSettings(source);
        }

        @Override
        public SubjectSettings[] newArray(int size) {
            return new SubjectSettings[size];
        }
    };
}
