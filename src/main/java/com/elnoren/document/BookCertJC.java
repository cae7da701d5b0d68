/*
 * A plain holder for one certificate's fields, each with a matching getter and setter and no
 * checks or logic. Fields start as null or 0 until set, and none is derived from another, so every
 * value comes only from a setter call.
 */
package com.elnoren.document;

/**
 * A book certificate: who may read the book (user, binding), until when, with which rights, the
 * book key, and the auth code that signs these fields.
 */
public class BookCertJC {

    /**
     * The two dates are kept as text exactly as set; nothing here parses or compares them.
     */
    private String createDate;
    private String certExpdate;
    private String userName;
    private String userId;
    private String ssid;
    private String bookKey;
    /**
     * The four permission values are plain ints stored as given; no range or meaning is enforced
     * here.
     */
    private int downloadPermission;
    private int printPermission;
    private int copyPermission;
    private int spreadPermission;
    /**
     * Stored as a long, unlike the other numeric fields, and never checked against the date
     * fields.
     */
    private long availableTime;
    private int encrypt;
    /**
     * Kept under this spelling; the getter and setter use the same name.
     */
    private int binddingType;
    /**
     * Nothing here computes or verifies auth, so changing any other field through its setter
     * leaves auth as it was.
     */
    private String auth;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCertExpdate() {
        return certExpdate;
    }

    public void setCertExpdate(String certExpdate) {
        this.certExpdate = certExpdate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public int getDownloadPermission() {
        return downloadPermission;
    }

    public void setDownloadPermission(int downloadPermission) {
        this.downloadPermission = downloadPermission;
    }

    public int getPrintPermission() {
        return printPermission;
    }

    public void setPrintPermission(int printPermission) {
        this.printPermission = printPermission;
    }

    public int getCopyPermission() {
        return copyPermission;
    }

    public void setCopyPermission(int copyPermission) {
        this.copyPermission = copyPermission;
    }

    public int getSpreadPermission() {
        return spreadPermission;
    }

    public void setSpreadPermission(int spreadPermission) {
        this.spreadPermission = spreadPermission;
    }

    public long getAvailableTime() {
        return availableTime;
    }

    public void setAvailableTime(long availableTime) {
        this.availableTime = availableTime;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public int getBinddingType() {
        return binddingType;
    }

    public void setBinddingType(int binddingType) {
        this.binddingType = binddingType;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
