/*
 * Holds the fields of one cloud-disk file as plain values with getters and setters. No method
 * computes or checks anything, so an instance is only as complete as the JSON keys that match its
 * field names. A key the JSON lacks leaves its field at the Java default: null for the strings and
 * false for isfile.
 */
package com.elnoren.mobile.resource;

/**
 * Content of a cloud-disk file resource (catalogue 100000019), read from the content JSON by Gson.
 */
public class YunPan {

    /**
     * id, objectId and resid are three separate strings. The class checks none of them against
     * another, so a caller must pick the one its lookup needs.
     */
    private String id;
    private String objectId;
    private String resid;
    private String puid;
    private String name;
    private String suffix;
    private String filetype;
    /**
     * size is kept as text rather than a number, so any arithmetic on it is left to the caller
     * after parsing.
     */
    private String size;
    /**
     * If the isfile key is missing, the field stays false, so such an entry reads as not a file.
     */
    private boolean isfile;
    private String crc;
    private String parentPath;
    private String downPath;
    private String icon;
    private String thumbnail;
    private String preview;
    /**
     * modtime is also kept as text, so callers do any date parsing and comparison themselves.
     */
    private String modtime;
    private String author;
    private String authorUID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The getter keeps the field's own name, isfile(), while the setter is setIsfile, so callers
     * use isfile() and not an isIsfile or getIsfile form.
     */
    public boolean isfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getModtime() {
        return modtime;
    }

    public void setModtime(String modtime) {
        this.modtime = modtime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorUID() {
        return authorUID;
    }

    public void setAuthorUID(String authorUID) {
        this.authorUID = authorUID;
    }
}
