/*
 * Bundles what a topic detail screen needs (group, topic, folder and folder list, course class
 * item, ids, ordering and mode flags, the clicked list position and a topic body) into a
 * Parcelable so it can pass between Android components. Callers build it with the three-argument
 * constructor and fill the rest through setters. Android rebuilds it through CREATOR, which calls
 * the parcel constructor. That constructor reads every field in the same order and with the same
 * types that writeToParcel writes them, so the two methods form one layout and must change
 * together.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;

import java.util.ArrayList;

/**首页进入话题TopicDetail 传递的参数类  */
public class TopicArgsBean implements Parcelable{


    /**
     * Android calls createFromParcel and newArray on this object when unparcelling; both only
     * delegate to readBean and newBeanArray, so the field decoding happens in the protected parcel
     * constructor.
     */
    public static final Creator<TopicArgsBean> CREATOR = new Creator<TopicArgsBean>() {
        public TopicArgsBean readBean(Parcel parcel) {
            return new TopicArgsBean(parcel);
        }

        public TopicArgsBean[] newBeanArray(int i) {
            return new TopicArgsBean[i];
        }

        @Override
        public TopicArgsBean createFromParcel(Parcel in) {
            return readBean(in);
        }

        @Override
        public TopicArgsBean[] newArray(int size) {
            return newBeanArray(size);
        }
    };

    private int replyId;
    private int msgId;

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }



    public int getExtraFrom() {
        return extraFrom;
    }

    public void setExtraFrom(int extraFrom) {
        this.extraFrom = extraFrom;
    }

    //点击后Topic在ListView中的位置
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private Group groupInfo;
    private Topic topic;
    private TopicFolder folder;
    private int replyOrder;//0顺序 1倒序
    private int from;//1.来自课程聊天
    private int extraFrom;//用于书签记录，非0时加书签

    public Group getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(Group groupInfo) {
        this.groupInfo = groupInfo;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public TopicFolder getFolder() {
        return folder;
    }

    public void setFolder(TopicFolder folder) {
        this.folder = folder;
    }

    public int getReplyOrder() {
        return replyOrder;
    }

    public void setReplyOrder(int replyOrder) {
        this.replyOrder = replyOrder;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }



    public ArrayList<TopicFolder> getFolderlist() {
        return folderlist;
    }

    /**
     * Stores the caller's list itself, so the caller's later changes show up here, and passing
     * null replaces the default empty list.
     */
    public void setFolderlist(ArrayList<TopicFolder> folderlist) {
        this.folderlist = folderlist;
    }

    //文件夹列表
    private ArrayList<TopicFolder> folderlist = new ArrayList<>();

    public CourseGroupClassItem getCourseGroupClassItem() {
        return courseGroupClassItem;
    }

    public void setCourseGroupClassItem(CourseGroupClassItem courseGroupClassItem) {
        this.courseGroupClassItem = courseGroupClassItem;
    }

    private CourseGroupClassItem courseGroupClassItem;

    /**
     * Reads are positional: each call consumes the next value writeToParcel wrote, so adding,
     * removing or reordering a field here without the same change there shifts every later field,
     * for example replyId would then receive msgId's int.
     */
    protected TopicArgsBean(Parcel in) {
        groupInfo = in.readParcelable(Group.class.getClassLoader());
        topic = in.readParcelable(Topic.class.getClassLoader());
        folder = in.readParcelable(TopicFolder.class.getClassLoader());
        replyOrder = in.readInt();
        from = in.readInt();
        extraFrom = in.readInt();
        // Pairs with writeTypedList; a null folderlist is written as a length of -1 and read back
        // as null, so after unparcelling the list can be null even though the field otherwise
        // starts empty.
        folderlist = in.createTypedArrayList(TopicFolder.CREATOR);
        courseGroupClassItem = in.readParcelable(CourseGroupClassItem.class.getClassLoader());
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        showFrom = in.readByte() != 0;
        replyId = in.readInt();
        msgId = in.readInt();
        classId = in.readString();
        courseId = in.readString();
        // activeId is a boxed Long that may be null; readValue pairs with writeValue, which tags
        // the value with its type, and yields null for a written null, so the cast also works in
        // that case.
        activeId = (Long) in.readValue(Long.class.getClassLoader());
        missionStatus = in.readInt();
        s_circleId = in.readString();
        s_topicId = in.readString();
        replyMode = in.readByte() != 0;
        mTopicBody = in.readParcelable(TopicBody.class.getClassLoader());
        orderType = in.readInt();
        position = in.readInt();
    }

    /**
     * The write order defines the layout the parcel constructor expects; position goes last, after
     * orderType, so a field appended here must also be read after position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(groupInfo, flags);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(folder, flags);
        dest.writeInt(replyOrder);
        dest.writeInt(from);
        dest.writeInt(extraFrom);
        dest.writeTypedList(folderlist);
        dest.writeParcelable(courseGroupClassItem, flags);
        dest.writeByte((byte) (showFrom ? 1 : 0));
        dest.writeInt(replyId);
        dest.writeInt(msgId);
        dest.writeString(classId);
        dest.writeString(courseId);
        dest.writeValue(activeId);
        dest.writeInt(missionStatus);
        dest.writeString(s_circleId);
        dest.writeString(s_topicId);
        dest.writeByte((byte) (replyMode ? 1 : 0));
        // writeParcelable records the class name before the object, which lets readParcelable find
        // the creator through the given class loader, and it also accepts null.
        dest.writeParcelable(mTopicBody, flags);
        dest.writeInt(orderType);
        dest.writeInt(position);
    }

    /**
     * 0 means the flattened contents carry no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    private boolean showFrom;
    private String classId;
    private String courseId;
    private Long activeId;

    public boolean isShowFrom() {
        return showFrom;
    }

    public void setShowFrom(boolean showFrom) {
        this.showFrom = showFrom;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public Long getActiveId() {
        return activeId;
    }

    public void setActiveId(Long activeId) {
        this.activeId = activeId;
    }


    /**
     * Sets only group, topic and from; every other field keeps its default (ints 0, booleans
     * false, references null, folderlist the empty list from its initializer) until a setter runs.
     */
    public TopicArgsBean(Group groupInfo, Topic topic, int from) {
        this.groupInfo = groupInfo;
        this.topic = topic;
        this.from = from;
    }


    private int missionStatus;

    public int getMissionStatus() {
        return missionStatus;
    }

    public void setMissionStatus(int missionStatus) {
        this.missionStatus = missionStatus;
    }


    //无班圈ID和话题ID
    private String s_circleId;
    private String s_topicId;

    public String getS_circleId() {
        return s_circleId;
    }

    public void setS_circleId(String s_circleId) {
        this.s_circleId = s_circleId;
    }

    public String getS_topicId() {
        return s_topicId;
    }

    public void setS_topicId(String s_topicId) {
        this.s_topicId = s_topicId;
    }

    private boolean replyMode;//直接弹出键盘

    public boolean isReplyMode() {
        return replyMode;
    }

    public void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
    }

    private TopicBody mTopicBody;
    private int orderType;

    public TopicBody getTopicBody() {
        return mTopicBody;
    }

    public void setTopicBody(TopicBody mTopicBody) {
        this.mTopicBody = mTopicBody;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
