/*
 * Describes a web-page attachment: its logo, title, content text, URL, two int display options and
 * an optional nested SourceConfig. All seven fields are parcelled in one fixed order.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.SourceConfig;

public class AttWebPage implements Parcelable {
    private String logo;
    private String title;
    private String content;
    private String url;
    private int showContent;

    /**
     * Defaults to 2 on a newly constructed instance. The parcel constructor overwrites it with the
     * written value, so a parcelled copy keeps the sender's value rather than reverting to 2.
     */
    private int toolbarType = 2;

    /**
     * Travels as a nested Parcelable. writeParcelable records its class name ahead of its data and
     * accepts null, which reads back as null.
     */
    private SourceConfig sourceConfig;


    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getShowContent() {
        return showContent;
    }

    public void setShowContent(int showContent) {
        this.showContent = showContent;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public AttWebPage() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.logo);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeInt(this.showContent);
        dest.writeInt(this.toolbarType);
        dest.writeParcelable(this.sourceConfig, flags);
    }

    protected AttWebPage(Parcel in) {
        this.logo = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.showContent = in.readInt();
        this.toolbarType = in.readInt();
        // Passes SourceConfig's class loader so the nested class can be resolved when the parcel
        // is read.
        this.sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
    }

    public static final Creator<AttWebPage> CREATOR = new Creator<AttWebPage>() {
        @Override
        public AttWebPage createFromParcel(Parcel source) {
            return new AttWebPage(source);
        }

        @Override
        public AttWebPage[] newArray(int size) {
            return new AttWebPage[size];
        }
    };
}
