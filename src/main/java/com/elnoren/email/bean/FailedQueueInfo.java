/*
 * Mirrors one FailQueueTable row field by field, in the order of DbContract.FAIL_QUEUE_COLUMNS,
 * which is the order the DAOs index. It carries no logic, so every value, including the counters
 * and times, is only what its setter was given.
 */
package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * A mail operation that failed and waits to be retried, a row of FailQueueTable.
 */
public class FailedQueueInfo implements Serializable {

    private int uid;
    private int folderId;
    private String msgId;
    private String msgUid;
    /**
     * Kept as the table's int rather than a boolean.
     */
    private int isHasAttach;
    /**
     * Both optType and type are int codes stored as given; this class attaches no meaning or range
     * to them.
     */
    private int optType;
    private int type;
    /**
     * Five generic string slots with no meaning of their own here; unused slots simply stay null.
     */
    private String optParam1;
    private String optParam2;
    private String optParam3;
    private String optParam4;
    private String optParam5;
    /**
     * A plain counter that nothing here increments or limits.
     */
    private int optCount;
    /**
     * Both times are longs matching the long column reads; their unit is set by the code that
     * fills them.
     */
    private long failTime;
    private long lastOptTime;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    public int getIsHasAttach() {
        return isHasAttach;
    }

    public void setIsHasAttach(int isHasAttach) {
        this.isHasAttach = isHasAttach;
    }

    public int getOptType() {
        return optType;
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOptParam1() {
        return optParam1;
    }

    public void setOptParam1(String optParam1) {
        this.optParam1 = optParam1;
    }

    public String getOptParam2() {
        return optParam2;
    }

    public void setOptParam2(String optParam2) {
        this.optParam2 = optParam2;
    }

    public String getOptParam3() {
        return optParam3;
    }

    public void setOptParam3(String optParam3) {
        this.optParam3 = optParam3;
    }

    public String getOptParam4() {
        return optParam4;
    }

    public void setOptParam4(String optParam4) {
        this.optParam4 = optParam4;
    }

    public String getOptParam5() {
        return optParam5;
    }

    public void setOptParam5(String optParam5) {
        this.optParam5 = optParam5;
    }

    public int getOptCount() {
        return optCount;
    }

    public void setOptCount(int optCount) {
        this.optCount = optCount;
    }

    public long getFailTime() {
        return failTime;
    }

    public void setFailTime(long failTime) {
        this.failTime = failTime;
    }

    public long getLastOptTime() {
        return lastOptTime;
    }

    public void setLastOptTime(long lastOptTime) {
        this.lastOptTime = lastOptTime;
    }
}
