package com.elnoren.mobile.note.bean;

/**
 * One line of the note thread log (threadlog table): an id, the message, the user's puid and when
 * it was written.
 */
public class ThreadLog {
    private String id;
    private String msg;
    private String puid;
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
