/*
 * Parcelable holder for whatever item is being forwarded. It holds an int sourceType plus one
 * field per kind of payload, such as topics, groups, notes, notices, chat attachments, cloud
 * files, courses, web pages, reminders, class info, and lists of pictures or videos. A new
 * instance has every field null or zero, and callers fill only the payloads they need through the
 * setters. writeToParcel and the Parcel constructor move all twenty-six values in one fixed order,
 * which differs from the field declaration order. ForwardParams nests this object inside its own
 * parcel.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.clouddisk.CloudDiskFile;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.elnoren.mobile.group.AttCourseCloneInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.resource.AttStudyRoom;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.settings.AppDownLoadObj;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.study.account.model.Account;

import java.util.List;

/**
 * 源信息数据
 */
public class SourceData implements Parcelable {
    /**
     * Written first and read first in the parcel. The class stores it without checking which
     * payload fields are actually set.
     */
    private int sourceType;
    private RemindBean reminder;
    private Account user;
    private Topic topic;
    private Group group;
    private NoteInfo noteInfo;
    private NoteBook noteBook;
    /**
     * These three JSON values travel as plain strings, so they are parcelled with writeString
     * rather than writeParcelable, and a null string comes back as null.
     */
    private String subjectJson;
    private String courseJson;
    private String resWebJson;

    private NoticeInfo noticeInfo;
    private Attachment chatAttachment;
    private Resource resource;

    /**
     * Each object field is optional. writeParcelable stores a null marker for an unset field, and
     * the Parcel constructor restores it as null.
     */
    private ForwardCloudFile forwardCloudFile;
    // 选择多个图片时携带的数据
    private List<ForwardPictureInfo> pictureInfoList;
    // 选择多个视频时携带的数据
    private List<ForwardVideoInfo> videoInfoList;

    private UserForwordInfo userForwordInfo;
    private CourseInfoBean courseInfoBean; //网课
    private AttChatGroup attChatGroup;  // 聊天记录转发
    private AttStudyRoom attStudyRoom; // 研究室转发
    private AppDownLoadObj appDownLoadObj; // 应用中心转发
    private CloudDiskFile1 cloudDiskFile; // 云盘转发
    private AttWebPage attWebPage; // 收藏的网页转发
    private AttCourseCloneInfo attCourseCloneInfo;// 复制班级转发
    private AttClassQRCodeInfo attClassQRCodeInfo;// 班级二维码转发
    private TopicFolder topicFolder;

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object and in any later parcel.
     */
    public List<ForwardVideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<ForwardVideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public TopicFolder getTopicFolder() {
        return topicFolder;
    }

    public void setTopicFolder(TopicFolder topicFolder) {
        this.topicFolder = topicFolder;
    }

    public UserForwordInfo getUserForwordInfo() {
        return userForwordInfo;
    }

    public void setUserForwordInfo(UserForwordInfo userForwordInfo) {
        this.userForwordInfo = userForwordInfo;
    }

    public List<ForwardPictureInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    /**
     * Stores the caller's list reference, so later edits to that list are seen here until this
     * object is written to a parcel.
     */
    public void setPictureInfoList(List<ForwardPictureInfo> pictureInfoList) {
        this.pictureInfoList = pictureInfoList;
    }

    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return attCourseCloneInfo;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo attCourseCloneInfo) {
        this.attCourseCloneInfo = attCourseCloneInfo;
    }

    public AttClassQRCodeInfo getAttClassQRCodeInfo() {
        return attClassQRCodeInfo;
    }

    public void setAttClassQRCodeInfo(AttClassQRCodeInfo attClassQRCodeInfo) {
        this.attClassQRCodeInfo = attClassQRCodeInfo;
    }

    /**
     * Leaves sourceType at 0 and every payload null. Callers then set only the fields that match
     * what is being forwarded.
     */
    public SourceData() {
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Account getUser() {
        return user;
    }

    public void setUser(Account user) {
        this.user = user;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public String getSubjectJson() {
        return subjectJson;
    }

    public void setSubjectJson(String subjectJson) {
        this.subjectJson = subjectJson;
    }

    public String getCourseJson() {
        return courseJson;
    }

    public void setCourseJson(String courseJson) {
        this.courseJson = courseJson;
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public ForwardCloudFile getForwardCloudFile() {
        return forwardCloudFile;
    }

    public void setForwardCloudFile(ForwardCloudFile forwardCloudFile) {
        this.forwardCloudFile = forwardCloudFile;
    }

    public CourseInfoBean getCourseInfoBean() {
        return courseInfoBean;
    }

    public void setCourseInfoBean(CourseInfoBean courseInfoBean) {
        this.courseInfoBean = courseInfoBean;
    }

    public AttChatGroup getAttChatGroup() {
        return attChatGroup;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public AttStudyRoom getAttStudyRoom() {
        return attStudyRoom;
    }

    public void setAttStudyRoom(AttStudyRoom attStudyRoom) {
        this.attStudyRoom = attStudyRoom;
    }

    public AppDownLoadObj getAppDownLoadObj() {
        return appDownLoadObj;
    }

    public void setAppDownLoadObj(AppDownLoadObj appDownLoadObj) {
        this.appDownLoadObj = appDownLoadObj;
    }

    public AttWebPage getAttWebPage() {
        return attWebPage;
    }

    public void setAttWebPage(AttWebPage attWebPage) {
        this.attWebPage = attWebPage;
    }

    public String getResWebJson() {
        return resWebJson;
    }

    public void setResWebJson(String resWebJson) {
        this.resWebJson = resWebJson;
    }

    public RemindBean getReminder() {
        return reminder;
    }

    public void setReminder(RemindBean reminder) {
        this.reminder = reminder;
    }

    public CloudDiskFile1 getCloudDiskFile() {
        return cloudDiskFile;
    }

    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        this.cloudDiskFile = cloudDiskFile;
    }

    /**
     * Returns 0 to declare that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format. The Parcel constructor reads the same twenty-six values
     * in the same sequence, and a single mismatch would shift every later read onto the wrong
     * type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sourceType);
        // writeParcelable records each object's class name before its contents. This is how
        // readParcelable rebuilds the right type, or null for an unset field.
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.noteInfo, flags);
        dest.writeParcelable(this.noteBook, flags);
        dest.writeString(this.subjectJson);
        dest.writeString(this.courseJson);
        dest.writeParcelable(this.noticeInfo, flags);
        dest.writeParcelable(this.chatAttachment, flags);
        dest.writeParcelable(this.resource, flags);
        dest.writeParcelable(this.forwardCloudFile, flags);
        dest.writeParcelable(this.userForwordInfo, flags);
        dest.writeParcelable(this.courseInfoBean, flags);
        dest.writeParcelable(this.attChatGroup, flags);
        dest.writeParcelable(this.attStudyRoom, flags);
        dest.writeParcelable(this.appDownLoadObj, flags);
        dest.writeParcelable(this.cloudDiskFile, flags);
        dest.writeParcelable(this.attWebPage, flags);
        dest.writeString(this.resWebJson);
        dest.writeParcelable(this.reminder, flags);
        // Typed lists store a length and then each element's contents, with no class name. A null
        // list is written as length -1.
        dest.writeTypedList(this.pictureInfoList);
        dest.writeTypedList(this.videoInfoList);
        dest.writeParcelable(this.attCourseCloneInfo, flags);
        dest.writeParcelable(this.attClassQRCodeInfo, flags);
        dest.writeParcelable(this.topicFolder, flags);
    }

    /**
     * Each readParcelable call passes a class loader so the stored class name can be resolved. The
     * reads must follow writeToParcel step for step, or everything after the first mismatch is
     * misread.
     */
    protected SourceData(Parcel in) {
        this.sourceType = in.readInt();
        this.user = in.readParcelable(Account.class.getClassLoader());
        this.topic = in.readParcelable(Topic.class.getClassLoader());
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.noteInfo = in.readParcelable(NoteInfo.class.getClassLoader());
        this.noteBook = in.readParcelable(NoteBook.class.getClassLoader());
        this.subjectJson = in.readString();
        this.courseJson = in.readString();
        this.noticeInfo = in.readParcelable(NoticeInfo.class.getClassLoader());
        this.chatAttachment = in.readParcelable(Attachment.class.getClassLoader());
        this.resource = in.readParcelable(Resource.class.getClassLoader());
        this.forwardCloudFile = in.readParcelable(ForwardCloudFile.class.getClassLoader());
        this.userForwordInfo = in.readParcelable(UserForwordInfo.class.getClassLoader());
        this.courseInfoBean = in.readParcelable(CourseInfoBean.class.getClassLoader());
        this.attChatGroup = in.readParcelable(AttChatGroup.class.getClassLoader());
        this.attStudyRoom = in.readParcelable(AttStudyRoom.class.getClassLoader());
        this.appDownLoadObj = in.readParcelable(AppDownLoadObj.class.getClassLoader());
        this.cloudDiskFile = in.readParcelable(CloudDiskFile.class.getClassLoader());
        this.attWebPage = in.readParcelable(AttWebPage.class.getClassLoader());
        this.resWebJson = in.readString();
        this.reminder = in.readParcelable(RemindBean.class.getClassLoader());
        // Elements are rebuilt with the given CREATOR, so the lists come back holding
        // ForwardPictureInfo and ForwardVideoInfo objects exactly. A stored length of -1 comes
        // back as a null list.
        this.pictureInfoList = in.createTypedArrayList(ForwardPictureInfo.CREATOR);
        this.videoInfoList = in.createTypedArrayList(ForwardVideoInfo.CREATOR);
        this.attCourseCloneInfo = in.readParcelable(AttCourseCloneInfo.class.getClassLoader());
        this.attClassQRCodeInfo = in.readParcelable(AttClassQRCodeInfo.class.getClassLoader());
        // topicFolder is last in both methods, so a new field can be appended after it in each
        // without disturbing the existing layout.
        this.topicFolder = in.readParcelable(TopicFolder.class.getClassLoader());
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild SourceData from a parcel,
     * including when it is nested inside ForwardParams.
     */
    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel source) {
            return new SourceData(source);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
}
