package com.elnoren.mobile.note.bean;

/**
 * A row of the file-relation table (FileRelationTable): a remote file's URL, its local copy and
 * the cloud object ids (crc = object_id, objectid = object_id2) with its type (suffix).
 */
public class FileRelation {
    private String url;
    private String localPath;
    private String crc;
    private String objectid;
    private String suffix;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
