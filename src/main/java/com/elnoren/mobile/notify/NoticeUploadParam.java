/*
 * Holds the fields of a notice upload: text, images, attachments, visible-range targets and
 * per-channel send settings, each set and read through plain accessors. The class relies on Java
 * serialization, but the two JSONArray fields are transient and travel by custom hooks.
 * writeObject first writes every non-transient field by default, then writes each array as its
 * JSON text or null. readObject reads them back in that same order and rebuilds the arrays through
 * toJsonArray, so the two hooks must always change together.
 */
package com.elnoren.mobile.notify;

import com.gartetor.common.ImageItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 消息通知上传参数
 */
public class NoticeUploadParam implements Serializable {
    private String uid;//当前用户id
    /**
     * Written by default serialization along with the object, so each ImageItem in a non-null list
     * must itself be serializable or writing fails with NotSerializableException.
     */
    private List<ImageItem> imageItems;
    private String title;
    private String content;
    private String tocircles;
    private String touids;
    private String topuids;
    private String puid;//可见范围的pid
    private transient JSONArray todeptids;//可见范围的部门id数组
    private String pcode;//可见范围的pcode
    private transient JSONArray tozhuantiids;//可见范围的专题id
    private String attachments;
    private String toclazzids;
    /**
     * The list and its maps go through default serialization, so the concrete List and Map classes
     * put here must be serializable.
     */
    private List<Map<String, String>> toccList;
    private String msg_show;
    private String tobbsids;//讨论组
    private String push;
    private String tag;
    /**
     * The long times and int channel fields are primitives, so a notice that never sets them
     * carries 0.
     */
    private long send_msg_time;//短信发布时间
    private int send_msg_email;//邮件
    private int send_msg_sms;//短信
    private int send_msg_voice;//语音
    private int send_msg_app;//app
    private long send_voice_time;//语音发布时间
    private long send_app_time;//app发布时间
    private long send_email_time;//邮件发布时间
    private String replyFloor;  // 回复楼层号
    private String transfer;
    private String circleId;    //当前圈子ID
    private List<Map<String, String>> mapList;
    private String flag;
    private String source_type;
    private String uuid;
    /**
     * Values are typed Object, so each value in these maps must also be serializable for the
     * object to be written out.
     */
    private List<Map<String, Object>> noticeTarget;
    private String tonoticeid;
    private String moocUrl;

    private String letter_mode;//私信发布模式
    private String orderly_receive;//是否按顺序接收
    /**
     * Defaults to 0 when no approval notice id has been set.
     */
    private int approveNoticeId; //审批通知id

    public String getLetter_mode() {
        return letter_mode;
    }

    public void setLetter_mode(String letter_mode) {
        this.letter_mode = letter_mode;
    }

    public String getOrderly_receive() {
        return orderly_receive;
    }

    public void setOrderly_receive(String orderly_receive) {
        this.orderly_receive = orderly_receive;
    }

    public int getApproveNoticeId() {
        return approveNoticeId;
    }

    public void setApproveNoticeId(int approveNoticeId) {
        this.approveNoticeId = approveNoticeId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setTonoticeid(String tonoticeid) {
        this.tonoticeid = tonoticeid;
    }

    public String getTonoticeid() {
        return tonoticeid;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getTransfer() {
        return transfer;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    public String getReplyFloor() {
        return replyFloor;
    }

    public void setReplyFloor(String replyFloor) {
        this.replyFloor = replyFloor;
    }

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public void setSend_msg_email(int send_msg_email) {
        this.send_msg_email = send_msg_email;
    }

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public void setSend_msg_sms(int send_msg_sms) {
        this.send_msg_sms = send_msg_sms;
    }

    public int getSend_msg_voice() {
        return send_msg_voice;
    }

    public void setSend_msg_voice(int send_msg_voice) {
        this.send_msg_voice = send_msg_voice;
    }

    public int getSend_msg_app() {
        return send_msg_app;
    }

    public void setSend_msg_app(int send_msg_app) {
        this.send_msg_app = send_msg_app;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    public void setSend_msg_time(long send_msg_time) {
        this.send_msg_time = send_msg_time;
    }

    public long getSend_email_time() {
        return send_email_time;
    }

    public void setSend_email_time(long send_email_time) {
        this.send_email_time = send_email_time;
    }

    public long getSend_voice_time() {
        return send_voice_time;
    }

    public void setSend_voice_time(long send_voice_time) {
        this.send_voice_time = send_voice_time;
    }

    public long getSend_app_time() {
        return send_app_time;
    }

    public void setSend_app_time(long send_app_time) {
        this.send_app_time = send_app_time;
    }

    public List<Map<String, String>> getMapList() {
        return mapList;
    }

    public void setMapList(List<Map<String, String>> mapList) {
        this.mapList = mapList;
    }

    public List<Map<String, String>> getToccList() {
        return toccList;
    }

    public void setToccList(List<Map<String, String>> toccList) {
        this.toccList = toccList;
    }

    public List<Map<String, Object>> getNoticeTarget() {
        return noticeTarget;
    }

    public void setNoticeTarget(List<Map<String, Object>> noticeTarget) {
        this.noticeTarget = noticeTarget;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public void setImageItems(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    public String getToclazzids() {
        return toclazzids;
    }

    public void setToclazzids(String toclazzids) {
        this.toclazzids = toclazzids;
    }

    public String getTobbsids() {
        return tobbsids;
    }

    public void setTobbsids(String tobbsids) {
        this.tobbsids = tobbsids;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTocircles() {
        return tocircles;
    }

    public void setTocircles(String tocircles) {
        this.tocircles = tocircles;
    }

    public String getTouids() {
        return touids;
    }

    public void setTouids(String touids) {
        this.touids = touids;
    }

    public String getTopuids() {
        return topuids;
    }

    public void setTopuids(String topuids) {
        this.topuids = topuids;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Returns the held array itself, not a copy, so changes made through it are what writeObject
     * later serializes.
     */
    public JSONArray getTodeptids() {
        return todeptids;
    }

    public void setTodeptids(JSONArray todeptids) {
        this.todeptids = todeptids;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    /**
     * Like getTodeptids, returns the live array that writeObject will turn into text.
     */
    public JSONArray getTozhuantiids() {
        return tozhuantiids;
    }

    public void setTozhuantiids(JSONArray tozhuantiids) {
        this.tozhuantiids = tozhuantiids;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getMsg_show() {
        return msg_show;
    }

    public void setMsg_show(String msg_show) {
        this.msg_show = msg_show;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getMoocUrl() {
        return moocUrl;
    }

    public void setMoocUrl(String moocUrl) {
        this.moocUrl = moocUrl;
    }

    /**
     * Default fields must be written first and the two arrays after, in department-then-topic
     * order, because readObject consumes the stream in exactly that order. For example a
     * department array ["1","2"] is written as the string ["1","2"], and a null array is written
     * as null so it reads back as null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(todeptids == null ? null : todeptids.toString());
        out.writeObject(tozhuantiids == null ? null : tozhuantiids.toString());
    }

    /**
     * Reads the default fields, then the two strings written by writeObject, in the same order.
     * Swapping the two reads would put the topic ids into todeptids.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        todeptids = toJsonArray((String) in.readObject());
        tozhuantiids = toJsonArray((String) in.readObject());
    }

    /**
     * A null text gives a null array, which keeps an unset field unset after a round trip. Text
     * that is not a valid JSON array raises JSONException, which is rethrown as IOException so it
     * fits the readObject contract. Only the message is kept, not the original exception.
     */
    private static JSONArray toJsonArray(String text) throws IOException {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }
}
