/*
 * Carries one book's data between components as a Parcelable. writeToParcel and the Parcel
 * constructor move all sixteen fields in one fixed order, and CREATOR rebuilds instances from that
 * order. calcId derives a key from ssid or path and leaves the id field untouched.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.library.util.Md5Util;

/**
 * A book as the reader module receives it: identity (id, ssid, dxid), catalogue data, where it
 * comes from and where it lies on the device, and its format.
 */
public class CBook implements Parcelable {

    /**
     * Set only through setId or a parcel; getId never falls back to calcId.
     */
    private String id;
    private String ssid;
    private String dxid;
    private String title;
    private String author;
    private String publisher;
    private String publishDate;
    private String isbn;
    private String pageUrl;
    private String downloadUrl;
    private String coverUrl;
    private String coverPath;
    private String path;
    private String unzipPath;
    /**
     * May be null; writeParcelable and readParcelable carry a null through the parcel as null.
     */
    private BookFormat format;
    /**
     * Stays 0 until it is set.
     */
    private int pageCount;

    public CBook() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on one side only shifts every later read and garbles the object.
     */
    protected CBook(Parcel in) {
        id = in.readString();
        ssid = in.readString();
        dxid = in.readString();
        title = in.readString();
        author = in.readString();
        publisher = in.readString();
        publishDate = in.readString();
        isbn = in.readString();
        pageUrl = in.readString();
        downloadUrl = in.readString();
        coverUrl = in.readString();
        coverPath = in.readString();
        path = in.readString();
        unzipPath = in.readString();
        // BookFormat's own class loader is passed so the parcel can load that app class when
        // rebuilding it.
        format = in.readParcelable(BookFormat.class.getClassLoader());
        pageCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract that the Parcel constructor reads back.
        dest.writeString(id);
        dest.writeString(ssid);
        dest.writeString(dxid);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(publishDate);
        dest.writeString(isbn);
        dest.writeString(pageUrl);
        dest.writeString(downloadUrl);
        dest.writeString(coverUrl);
        dest.writeString(coverPath);
        dest.writeString(path);
        dest.writeString(unzipPath);
        dest.writeParcelable(format, flags);
        dest.writeInt(pageCount);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR, which the system uses to rebuild CBook objects and
     * arrays.
     */
    public static final Creator<CBook> CREATOR = new Creator<CBook>() {
        @Override
        public CBook createFromParcel(Parcel in) {
            return new CBook(in);
        }

        @Override
        public CBook[] newArray(int size) {
            return new CBook[size];
        }
    };

    /**
     * The id a book without one is keyed by: its ssid, or for a local book without ssid the MD5 of
     * its path; null when it has neither.
     */
    public String calcId() {
        // TextUtils.isEmpty treats null and "" alike, so an empty ssid falls through. Example:
        // ssid "42" with any path returns "42"; no ssid and path "/books/a.pdf" returns the MD5 of
        // that path string.
        if (!TextUtils.isEmpty(ssid)) {
            return ssid;
        }
        if (!TextUtils.isEmpty(path)) {
            return Md5Util.md5(path);
        }
        // Callers must handle this null.
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * ssid wins over path in calcId, so setting it changes the derived key.
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * When there is no ssid, a new path gives calcId a different key.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public BookFormat getFormat() {
        return format;
    }

    public void setFormat(BookFormat format) {
        this.format = format;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * No range check is made; the value is kept as given.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
