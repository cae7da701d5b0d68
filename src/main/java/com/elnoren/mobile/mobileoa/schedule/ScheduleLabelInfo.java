package com.elnoren.mobile.mobileoa.schedule;

/**
 * A to-do label as the LabelTable keeps it: the local id (cid), the server's id (sid, 0 until
 * synced), the owner account, its name, creation time and sync state (doType: 0 synced, 1 new,
 * 3 deleted).
 */
public class ScheduleLabelInfo {

    private int cid;
    private int sid;
    private String account;
    private String labelname;
    private long creattime;
    private int doType;

    public ScheduleLabelInfo() {
    }

    public ScheduleLabelInfo(String labelname) {
        this.labelname = labelname;
    }

    public ScheduleLabelInfo(int cid, String labelname, long creattime, String account) {
        this.cid = cid;
        this.labelname = labelname;
        this.creattime = creattime;
        this.account = account;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    /**
     * The id a to-do links this label by: the server's sid, or the local cid while the label is
     * not synced (sid 0 stands for "no label").
     */
    public int getLinkId() {
        return sid != 0 ? sid : cid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }
}
