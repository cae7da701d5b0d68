/*
 * Plain value holder for one received push notification as it is saved to a record store. It holds
 * ids, title, content, the arrival time as text, the activity to open and an action type code, and
 * is filled either through setters or through the all-arguments constructor.
 */
package com.elnoren.mobile.push.po;

public class PushRecord {

    /**
     * Boxed, so it can stay null; MessageReceiver never sets it when it builds a record.
     */
    private Integer recordId;// ID
    private Long msgId;// 推送消息ID
    private String title;// 通知标题
    private String content;// 通知内容
    /**
     * Kept as formatted text rather than a timestamp; MessageReceiver fills it as yyyy-MM-dd
     * HH:mm:ss in the default time zone.
     */
    private String time;// 通知到达时间
    private String activity;// 通知打开的Activity
    private int actionType;// 推送之后的动作类型

    public PushRecord() {
    }

    /**
     * The parameter order puts time last, after actionType, unlike the field order, so arguments
     * passed in field order would land in the wrong fields.
     */
    public PushRecord(Integer recordId, Long msgId, String title, String content, String activity, int actionType,
                      String time) {
        this.recordId = recordId;
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.activity = activity;
        this.actionType = actionType;
        this.time = time;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
