/*
 * A plain data holder: every field starts at 0 or null from the empty constructor and changes only
 * through its setter, with no checks or conversions. It carries the category two ways, as the
 * cataid and cataname values and as a MessageCategory object, and nothing here keeps the two in
 * step.
 */
package com.elnoren.mobile.messagecenter;

/**
 * One message-centre message as the push and list JSON send it and the profile table keeps it ("invaild" is the server's spelling).
 */
public class MessageProfile {
    /**
     * The server id is text, unlike the integer cataid and typeid.
     */
    private String id;
    private String uid;
    /**
     * Not derived from category: after setCategory with a category of id 5, getCataid still
     * returns whatever was last set, 0 by default.
     */
    private int cataid;
    private String cataname;
    private int typeid;
    private String typename;
    private String title;
    private String sender;
    private String sendername;
    /**
     * The three times are longs, stored by DatabaseHelper in INTEGER columns; each stays 0 when
     * never set.
     */
    private long sendtime;
    private long endtime;
    private long updatetime;
    private String description;
    /**
     * The profile table has its own body column, apart from the body table keyed by message id.
     */
    private String body;
    private String logoimg;
    /**
     * Kept as ints, both 0 until set; the profile table stores them in INTEGER columns.
     */
    private int invaild;
    private int unread;
    /**
     * sid and pid, like cataname and category, have no column in the profile table DatabaseHelper
     * creates.
     */
    private String sid;
    private String pid;
    private MessageCategory category;

    public MessageProfile() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCataid() {
        return cataid;
    }

    public void setCataid(int cataid) {
        this.cataid = cataid;
    }

    public String getCataname() {
        return cataname;
    }

    public void setCataname(String cataname) {
        this.cataname = cataname;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLogoimg() {
        return logoimg;
    }

    public void setLogoimg(String logoimg) {
        this.logoimg = logoimg;
    }

    public int getInvaild() {
        return invaild;
    }

    public void setInvaild(int invaild) {
        this.invaild = invaild;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Returns null until setCategory is called; no lookup by cataid happens here.
     */
    public MessageCategory getCategory() {
        return category;
    }

    public void setCategory(MessageCategory category) {
        this.category = category;
    }
}
