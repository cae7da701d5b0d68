/*
 * Describes a class within a course: it extends the selectable base item with class, course, chat
 * and classBbsid ids plus a rule value. Its own fields are parcelled after the base fields.
 * setName keeps the base bName in step with name, so getbName returns the same text.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseGroupClassItem extends BaseTopChooseClassItem implements Parcelable {
    public final static String TAG_ALL_CLASS_ID = "-1";//全部班级的id

    private String classId;
    private String name;
    private String courseId;
    /**
     * Starts at -1 and stays there until setRule is called or a parcel supplies a value.
     */
    private int rule = -1;
    private String chatId;
    private String classBbsid;

    public CourseGroupClassItem() {
    }

    /**
     * Must call super(in) first, because writeToParcel writes the base fields before its own. The
     * remaining reads mirror the writes: name, classId, courseId, chatId, classBbsid, then rule.
     */
    protected CourseGroupClassItem(Parcel in) {
        super(in);
        name = in.readString();
        classId = in.readString();
        courseId = in.readString();
        chatId = in.readString();
        classBbsid = in.readString();
        rule = in.readInt();
    }

    public static final Creator<CourseGroupClassItem> CREATOR = new Creator<CourseGroupClassItem>() {
        @Override
        public CourseGroupClassItem createFromParcel(Parcel in) {
            return new CourseGroupClassItem(in);
        }

        @Override
        public CourseGroupClassItem[] newArray(int size) {
            return new CourseGroupClassItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the base fields first lets super(in) in the parcel constructor consume them
        // before this class reads its own.
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.classId);
        dest.writeString(this.courseId);
        dest.writeString(this.chatId);
        dest.writeString(this.classBbsid);
        dest.writeInt(this.rule);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClassBbsid() {
        return classBbsid;
    }

    public void setClassBbsid(String classBbsid) {
        this.classBbsid = classBbsid;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getRule() {
        return rule;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }


    public String getName() {
        return name;
    }

    /**
     * Sets both fields, so after setName("Class 1") both getName and getbName return "Class 1".
     * The parcel constructor restores name and bName separately from their own parcelled values.
     */
    public void setName(String n) {
        name = n;
        setbName(n);
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

}
