/*
 * Holds an AtMe record and carries it between Android components as a Parcel. It has scalar
 * fields, optional nested parcelables for reply, circle, topic, note, notebook and notice, and
 * typed lists of images and users. The Parcel constructor and writeToParcel handle the same fields
 * in the same order, CREATOR ties them together, and the remaining methods are plain accessors.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.widget.Circle4AtMe;

import java.util.List;

public class AtMe implements Parcelable {
    private int atType;
    private int msgId;
    private int isRead;
    private String content;
    private long create_time;
    private String createrFacility;
    private int creater_id;
    private String creater_name;
    private int id;
    private String photo;

    /**
     * Each nested part may be null; a null written by writeParcelable or writeTypedList reads back
     * as null.
     */
    private Reply4AtMe reply;
    private List<TopicImage> img_data;
    private List<User4AtMe> users;
    private int replyCurNum;
    private long topic_id;

    private Circle4AtMe circle;
    private Topic4AtMe topic;

    private String noteCid;
    private String noteId;
    private Note4AtMe note;
    private Notebook4AtMe notebook;

    private int noticeId;
    private Notice4AtMe notice;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel holds no field names,
     * so changing one method without the other shifts every later value into the wrong field.
     */
    protected AtMe(Parcel in) {
        atType = in.readInt();
        msgId = in.readInt();
        isRead = in.readInt();
        content = in.readString();
        create_time = in.readLong();
        createrFacility = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
        id = in.readInt();
        photo = in.readString();
        // Each readParcelable passes the nested class's own loader, which Android uses to find
        // that class when rebuilding it.
        reply = in.readParcelable(Reply4AtMe.class.getClassLoader());
        // Typed lists are rebuilt into new ArrayLists through each element type's CREATOR.
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        users = in.createTypedArrayList(User4AtMe.CREATOR);
        replyCurNum = in.readInt();
        topic_id = in.readLong();
        circle = in.readParcelable(Circle4AtMe.class.getClassLoader());
        topic = in.readParcelable(Topic4AtMe.class.getClassLoader());
        noteCid = in.readString();
        noteId = in.readString();
        note = in.readParcelable(Note4AtMe.class.getClassLoader());
        notebook = in.readParcelable(Notebook4AtMe.class.getClassLoader());
        // noticeId is read with readInt to pair with writeInt; pairing it with a call of another
        // width would misalign every value after it.
        noticeId = in.readInt();
        notice = in.readParcelable(Notice4AtMe.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(atType);
        dest.writeInt(msgId);
        dest.writeInt(isRead);
        dest.writeString(content);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
        dest.writeInt(id);
        dest.writeString(photo);
        // flags pass through to each nested object, so it writes under the same context as its
        // parent.
        dest.writeParcelable(reply, flags);
        dest.writeTypedList(img_data);
        dest.writeTypedList(users);
        dest.writeInt(replyCurNum);
        dest.writeLong(topic_id);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(topic,flags);
        dest.writeString(noteCid);
        dest.writeString(noteId);
        dest.writeParcelable(note, flags);
        dest.writeParcelable(notebook, flags);
        dest.writeInt(noticeId);
        dest.writeParcelable(notice, flags);
    }

    /**
     * Zero: no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to recreate AtMe objects; since the only
     * constructor takes a Parcel, code outside this package and its subclasses gets instances this
     * way.
     */
    public static final Creator<AtMe> CREATOR = new Creator<AtMe>() {
        @Override
        public AtMe createFromParcel(Parcel in) {
            return new AtMe(in);
        }

        @Override
        public AtMe[] newArray(int size) {
            // Returns an array of nulls for Parcel array reads to fill.
            return new AtMe[size];
        }
    };

    public int getAtType() {
        return atType;
    }

    public void setAtType(int atType) {
        this.atType = atType;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Reply4AtMe getReply() {
        return reply;
    }

    public void setReply(Reply4AtMe reply) {
        this.reply = reply;
    }

    /**
     * Returns the held list itself, so a caller's changes affect this object; the result is null
     * if nothing was set or parceled.
     */
    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    /**
     * Like getImg_data, returns the held list or null.
     */
    public List<User4AtMe> getUsers() {
        return users;
    }

    public void setUsers(List<User4AtMe> users) {
        this.users = users;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public void setReplyCurNum(int replyCurNum) {
        this.replyCurNum = replyCurNum;
    }

    public long getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(long topic_id) {
        this.topic_id = topic_id;
    }

    /**
     * Circle4AtMe comes from the widget package but is parceled like the other nested parts.
     */
    public Circle4AtMe getCircle() {
        return circle;
    }

    public void setCircle(Circle4AtMe circle) {
        this.circle = circle;
    }

    public Topic4AtMe getTopic() {
        return topic;
    }

    public void setTopic(Topic4AtMe topic) {
        this.topic = topic;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public Note4AtMe getNote() {
        return note;
    }

    public void setNote(Note4AtMe note) {
        this.note = note;
    }

    public Notebook4AtMe getNotebook() {
        return notebook;
    }

    public void setNotebook(Notebook4AtMe notebook) {
        this.notebook = notebook;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public Notice4AtMe getNotice() {
        return notice;
    }

    public void setNotice(Notice4AtMe notice) {
        this.notice = notice;
    }

    /**
     * isRead is stored as an int; nothing in this class maps it to these constants.
     */
    public enum READ_STATUS {
        UNREAD, READ
    }
}
