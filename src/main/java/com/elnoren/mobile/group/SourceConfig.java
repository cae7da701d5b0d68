/*
 * Holds nine string fields describing where a web-page attachment's text comes from and carries
 * them across a Parcel. writeToParcel and the Parcel constructor list the fields in the same
 * order: id, cataid, chapterId, author, magname, year, issue, page, aidEncKey. As all are strings,
 * reordering them on only one side swaps values with no error raised. SubjectSettings nests one of
 * these and parcels it along with its own fields.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a web-page attachment's text comes from (author, magazine, year, issue, page, chapter).
 */
public class SourceConfig implements Parcelable {
    private String id;
    private String cataid;
    private String chapterId;
    private String author;
    private String magname;
    private String year;
    /**
     * year, issue and page are strings, so values are kept exactly as given, without numeric
     * parsing or checks.
     */
    private String issue;
    private String page;
    private String aidEncKey;

    public SourceConfig() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMagname() {
        return magname;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getAidEncKey() {
        return aidEncKey;
    }

    public void setAidEncKey(String aidEncKey) {
        this.aidEncKey = aidEncKey;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.cataid);
        dest.writeString(this.chapterId);
        dest.writeString(this.author);
        dest.writeString(this.magname);
        dest.writeString(this.year);
        dest.writeString(this.issue);
        dest.writeString(this.page);
        dest.writeString(this.aidEncKey);
    }

    /**
     * Each readString matches the writeString at the same position; a null written comes back as
     * null.
     */
    protected SourceConfig(Parcel in) {
        this.id = in.readString();
        this.cataid = in.readString();
        this.chapterId = in.readString();
        this.author = in.readString();
        this.magname = in.readString();
        this.year = in.readString();
        this.issue = in.readString();
        this.page = in.readString();
        this.aidEncKey = in.readString();
    }

    /**
     * Android looks up this static field to rebuild the object; SubjectSettings reaches it through
     * readParcelable with this class's loader.
     */
    public static final Creator<SourceConfig> CREATOR = new Creator<SourceConfig>() {
        @Override
        public SourceConfig createFromParcel(Parcel source) {
            return new SourceConfig(source);
        }

        @Override
        public SourceConfig[] newArray(int size) {
            return new SourceConfig[size];
        }
    };
}
