/*
 * Plain holder for one pending subscription-change row: getters and setters only, with no checks,
 * so any value can be stored and the class has no behaviour of its own. Code that reads or writes
 * rss_action_history fills and reads it field by field.
 */
package com.elnoren.mobile.rss;

/**
 * A subscription change waiting to be synced to the cloud (a row of rss_action_history): action
 * 1 add, 2 remove, 3 move; type is the resource type; uuid the channel or resource key.
 */
public class RssActionHistory {
    private long id;
    /**
     * Meant for the codes 1, 2 or 3 given above, but the setter accepts any int.
     */
    private int action;
    /**
     * Kept separate from action; nothing here ties the two together.
     */
    private int actionType;
    private int type;
    private String uuid;
    private String dxid;
    private String cataId;
    private String owner;
    private String schoolId;
    private String bookname;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }
}
