/*
 * Describes one entry in the conversation list (single or group chat, notice, task and similar,
 * chosen by type) and carries it through two formats. JSON through the shared Gson keeps only
 * @Expose fields, while the Parcel writes its own field list. As a result, content, cacheMsgTime,
 * tagObj, tagObj2 and msgStatus survive neither format, and unReadCount and isNoDisturbing survive
 * only the Parcel. A static table built on first use maps conversation types to message-species
 * numbers and back.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 会话，最近联系人
 */

@NBSInstrumented
public class ConversationInfo implements Parcelable {
    /**
     * Values of type; no constant is 0, and fromJsonStr rejects a record whose type is 0.
     */
    public static final int TYPE_CHAT_SINGLE = 1;//单聊
    public static final int TYPE_CHAT_GOURP = 2;//群聊
    public static final int TYPE_NOTICE = 3;//通知
    public static final int TYPE_HOME_WORK = 4;//作业
    public static final int TYPE_HOME_EXAM = 6;
    public static final int TYPE_GROUP_VALIDATE = 7;//加入群验证消息
    public static final int TYPE_PERSON = 8;//好友
    public static final int TYPE_AT_ME = 9;//@我的
    public static final int TYPE_MESSAGE_SPECIES = 10;//消息通知类型
    public static final int TYPE_CHAT_COURSE = 11;//课堂
    public static final int TYPE_REPLY_ME = 12;//回复我的
    public static final int TYPE_CONTACTS = 13;//我的好友
    public static final int TYPE_FRIEND_INFO_RANK = 14;//好友排名提示消息
    public static final int TYPE_MAIL = 15;//邮件消息
    public static final int TYPE_PERSON_SERACH = 16;//用户搜索
    public static final int TYPE_SYS_PERSON = 17;//公告
    public static final int TYPE_VALIDATE = 18;//验证消息
    public static final int TYPE_COURSE = 19; //课程
    public static final int TYPE_OPEN_URL = 20; //打开Url
    public static final int TYPE_CONVERSATION_FOLDER = 21; //聊天折叠 文件夹
    public static final int TYPE_REMIND = 22; //提醒
    public static final int TYPE_TASK = 23;//任务
    public static final int TYPE_NEW_ATTENTION = 24;//关注
    public static final int TYPE_APPROVAL_ASSISTANT = 25;//审批助手
    public static final int TYPE_TO_DO = 26;//待办
    public static final int TYPE_MY_ATTENTION_PERSON = 27;//我的关注人
    public static final int TYPE_PERSON_IN_UNIT_CONTACT = 28;
    public static final int TYPE_PERSON_IN_SELF_CONTACT = 29;

    /**
     * Values for top; the field starts at TOP_CAN_NOT.
     */
    public static final int TOP_NOT = -1;
    public static final int TOP_CAN_NOT = -2;
    public static final int TOP_ALWAYS = -3;

    private static Gson gosn = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Expose
    private String id;
    /**
     * Rendered preview text; neither serialized nor parcelled.
     */
    private Spannable content;
    @Expose
    private String pic;
    @Expose
    private String title;
    @Expose
    private String title2;
    @Expose
    private int type;
    @Expose
    private boolean isAtMe;
    @Expose
    private int imageResourse = 0;
    @Expose
    private long lastMsgTime;
    /**
     * Second time source read only by getLastSortTime; neither serialized nor parcelled.
     */
    private long cacheMsgTime;
    @Expose
    private List<String> listPic;
    /**
     * Objects attached by callers; written to neither JSON nor the Parcel.
     */
    private Parcelable tagObj;
    private Parcelable tagObj2;
    @Expose
    private int showNum = 1;
    /**
     * Parcelled but not in JSON, so a record restored by fromJsonStr starts at 0.
     */
    private int unReadCount;
    private boolean isNoDisturbing = false;
    @Expose
    private int top = TOP_CAN_NOT;
    @Expose
    private String tag;
    @Expose
    private boolean isDraft = false;
    @Expose
    private boolean isMyGroup;
    /**
     * Starts at -1 and is kept only in memory.
     */
    private int msgStatus = -1;
    @Expose
    private ChatCourseInfo chatCourseInfo;


    public ConversationInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * value.
     */
    protected ConversationInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.title2 = in.readString();
        this.type = in.readInt();
        this.unReadCount = in.readInt();
        this.isNoDisturbing = in.readByte() != 0;
        this.lastMsgTime = in.readLong();
        this.pic = in.readString();
        this.listPic = in.createStringArrayList();
        this.imageResourse = in.readInt();
        this.top = in.readInt();
        this.showNum = in.readInt();
        this.tag = in.readString();
        this.isMyGroup = in.readByte() != 0;
        this.isDraft = in.readByte() != 0;
        this.isAtMe = in.readByte() != 0;
        this.chatCourseInfo = in.readParcelable(ChatCourseInfo.class.getClassLoader());
    }

    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(Parcel source) {
            return new ConversationInfo(source);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public Spannable getContent() {
        return content;
    }

    public void setContent(Spannable content) {
        this.content = content;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    /**
     * Returns the later of cacheMsgTime and lastMsgTime, e.g. cache 2000 and last 1500 give 2000.
     */
    public long getLastSortTime() {
        return cacheMsgTime > lastMsgTime ? cacheMsgTime : lastMsgTime;
    }

    public void setCacheMsgTime(long cacheMsgTime) {
        this.cacheMsgTime = cacheMsgTime;
    }

    public List<String> getListPic() {
        return listPic;
    }

    public void setListPic(List<String> listPic) {
        this.listPic = listPic;
    }

    public int getImageResourse() {
        return imageResourse;
    }

    public void setImageResourse(int imageResourse) {
        this.imageResourse = imageResourse;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Parcelable getTagObj() {
        return tagObj;
    }

    public void setTagObj(Parcelable tagObj) {
        this.tagObj = tagObj;
    }

    public Parcelable getTagObj2() {
        return tagObj2;
    }

    public void setTagObj2(Parcelable tagObj2) {
        this.tagObj2 = tagObj2;
    }

    public boolean isNoDisturbing() {
        return isNoDisturbing;
    }

    public void setNoDisturbing(boolean noDisturbing) {
        isNoDisturbing = noDisturbing;
    }

    public boolean isAtMe() {
        return isAtMe;
    }

    public void setAtMe(boolean atMe) {
        isAtMe = atMe;
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public boolean isMyGroup() {
        return isMyGroup;
    }

    public void setMyGroup(boolean myGroup) {
        isMyGroup = myGroup;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    /**
     * Returns null for empty input, and also when parsing yields type 0, which is what a JSON
     * without type produces. gosn is assigned a Gson at class load, so the instanceof test is true
     * and the instrumented fromJson is the branch called.
     */
    public static ConversationInfo fromJsonStr(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ConversationInfo conversationInfo = (!(gosn instanceof Gson)
                ? gosn.fromJson(json, ConversationInfo.class)
                : NBSGsonInstrumentation.fromJson(gosn, json, ConversationInfo.class));
        if (conversationInfo != null && conversationInfo.getType() == 0) {
            return null;
        }
        return conversationInfo;
    }

    public String toJsonStr() {
        return !(gosn instanceof Gson) ? gosn.toJson(this) : NBSGsonInstrumentation.toJson(gosn, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must stay in step with the Parcel constructor. Each boolean travels as one byte (1 or
     * 0), listPic as a string list and chatCourseInfo as a nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.title2);
        dest.writeInt(this.type);
        dest.writeInt(this.unReadCount);
        dest.writeByte(this.isNoDisturbing ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastMsgTime);
        dest.writeString(this.pic);
        dest.writeStringList(this.listPic);
        dest.writeInt(this.imageResourse);
        dest.writeInt(this.top);
        dest.writeInt(this.showNum);
        dest.writeString(this.tag);
        dest.writeByte(this.isMyGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDraft ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAtMe ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.chatCourseInfo, flags);
    }

    // conversation type -> message species type
    private static SparseIntArray mapType;

    /**
     * Fills the table on first use; both converters call it before reading. Every value is
     * distinct, so a reverse lookup matches at most one key.
     */
    private static void initMapType() {
        if (mapType == null) {
            mapType = new SparseIntArray();
            mapType.put(TYPE_MESSAGE_SPECIES, 1);
            mapType.put(TYPE_NOTICE, 3);
            mapType.put(TYPE_GROUP_VALIDATE, 4);
            mapType.put(TYPE_AT_ME, 5);
            mapType.put(TYPE_REPLY_ME, 6);
            mapType.put(TYPE_MAIL, 7);
            mapType.put(TYPE_FRIEND_INFO_RANK, 8);
            mapType.put(TYPE_VALIDATE, 9);
            mapType.put(TYPE_OPEN_URL, 10);
            mapType.put(TYPE_REMIND, 13);
            mapType.put(TYPE_TASK, 14);
            mapType.put(TYPE_NEW_ATTENTION, 15);
            mapType.put(TYPE_APPROVAL_ASSISTANT, 16);
            mapType.put(TYPE_TO_DO, 991);
        }
    }

    /**
     * SparseIntArray.get gives 0 for unmapped types, e.g. TYPE_CHAT_SINGLE gives 0 while
     * TYPE_TO_DO gives 991.
     */
    public static int convertToMessageSpeciesType(int type) {
        initMapType();
        return mapType.get(type);
    }

    /**
     * Scans the values in key order and returns the matching key. For example, 991 gives
     * TYPE_TO_DO (26), and 2 gives 0 because no type maps to it, so 0 means not found.
     */
    public static int convertFromMessageSpeciesType(int messageType) {
        initMapType();
        for (int i = 0; i < mapType.size(); i++) {
            if (mapType.valueAt(i) == messageType) {
                return mapType.keyAt(i);
            }
        }
        return 0;
    }

}
