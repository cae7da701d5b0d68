/*
 * Holds what is stored for one cloud object: crc, download and http addresses, file name, length,
 * page count, pdf/swf/thumb links, status, a list of cdn addresses, and the standard-definition,
 * high-definition, image-snapshot and video-snapshot addresses. It is a plain Parcelable holder
 * with getters and setters and nothing derived. writeToParcel and the Parcel constructor serialize
 * the sixteen fields in the same order: length as a long, pagenum as an int, cdn as a string list
 * and the rest as strings. CREATOR rebuilds instances through that constructor.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CloudObject implements Parcelable {

    private String crc;
    private String download;
    private String filename;
    private String http;
    private long length;
    private String objectid;
    private int pagenum;
    private String pdf;
    private String status;
    private String swf;
    private String thumb;
    /**
     * Parceled with writeStringList and read back with createStringArrayList. The restored list is
     * therefore an ArrayList whatever list type was set, and a null list comes back null.
     */
    private List<String> cdn;
    private String httpmd;//标清地址
    private String httphd;//高清地址
    private String thumbnails;//图片快照地址
    private String screenshot;//视频快照地址

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSwf() {
        return swf;
    }

    public void setSwf(String swf) {
        this.swf = swf;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Returns the stored list itself, and setCdn stores the caller's list as given, so later
     * changes to that list show through this object.
     */
    public List<String> getCdn() {
        return cdn;
    }

    public void setCdn(List<String> cdn) {
        this.cdn = cdn;
    }

    public String getHttpmd() {
        return httpmd;
    }

    public void setHttpmd(String httpmd) {
        this.httpmd = httpmd;
    }

    public String getHttphd() {
        return httphd;
    }

    public void setHttphd(String httphd) {
        this.httphd = httphd;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    /**
     * The field order here is the contract with the Parcel constructor. A mismatch in position or
     * type, such as long versus int, corrupts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.crc);
        dest.writeString(this.download);
        dest.writeString(this.filename);
        dest.writeString(this.http);
        dest.writeLong(this.length);
        dest.writeString(this.objectid);
        dest.writeInt(this.pagenum);
        dest.writeString(this.pdf);
        dest.writeString(this.status);
        dest.writeString(this.swf);
        dest.writeString(this.thumb);
        dest.writeStringList(this.cdn);
        dest.writeString(this.httpmd);
        dest.writeString(this.httphd);
        dest.writeString(this.thumbnails);
        dest.writeString(this.screenshot);
    }

    public CloudObject() {
    }

    /**
     * Reads each value with the matching type at the same position it was written.
     */
    protected CloudObject(Parcel in) {
        this.crc = in.readString();
        this.download = in.readString();
        this.filename = in.readString();
        this.http = in.readString();
        this.length = in.readLong();
        this.objectid = in.readString();
        this.pagenum = in.readInt();
        this.pdf = in.readString();
        this.status = in.readString();
        this.swf = in.readString();
        this.thumb = in.readString();
        this.cdn = in.createStringArrayList();
        this.httpmd = in.readString();
        this.httphd = in.readString();
        this.thumbnails = in.readString();
        this.screenshot = in.readString();
    }

    /**
     * Android looks up this static field by name. It builds each instance through the protected
     * Parcel constructor.
     */
    public static final Creator<CloudObject> CREATOR = new Creator<CloudObject>() {
        @Override
        public CloudObject createFromParcel(Parcel source) {
            return new CloudObject(source);
        }

        @Override
        public CloudObject[] newArray(int size) {
            return new CloudObject[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
