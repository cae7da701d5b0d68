/*
 * Models one course and the data hung on it: descriptive fields, role and job counts, settings,
 * classes and chapter lists. Server JSON fills the public fields, and parseJsonData adds the class
 * list from the nested "clazz" object. The course travels between components as a Parcelable.
 * writeToParcel and the Parcel constructor move the scalar fields, the setting and the classes in
 * one shared order, and the chapter lists stay behind. Identity rests on the id alone, through
 * equals and hashCode.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程
 * Fields are filled by name from the server's course JSON (JsonBeanMapper, Gson and the hand-written
 * parsers); the nested "clazz" list is parsed in parseJsonData.
 */
public class Course extends BaseGearBean implements Parcelable {

    private static final long serialVersionUID = 3287166422914812253L;

    public String name; // 课程名称
    public String imageurl; // 封面
    public String teacherfactor; // 授课教师
    public String description;
    public String infocontent; // 课程简介
    public String bbsid;
    public String chatid;
    public String objectid; // 封面视频
    public String createrid;
    public String cpi;
    public String provideschool;
    public String bulletformat; // 章节序号格式: Number / Dot
    public int role;
    public int roletype; // 1 教师或助教, 3 学生
    public int state;
    public int isMirror; // 1 镜像课程
    public int mappingcourseid;
    public int jobcount;
    public int unfinishedJobcount;
    public int classscore;
    public int defaultShowCatalog;
    public int appData;
    public int chaptertype;
    /**
     * Whether the student may study the course now; the course status check clears it.
     */
    public boolean canStudy = true;

    public CourseSetting coursesetting;

    public ArrayList<Clazz> clazzList;
    /**
     * Only chapterList starts non-null; chapterRootList and chapterMap stay null until something
     * assigns them.
     */
    public List<Knowledge> chapterList = new ArrayList<Knowledge>();
    public List<Knowledge> chapterRootList;
    public HashMap<String, Knowledge> chapterMap;

    public Course() {
    }

    /**
     * Field reads must run in the order writeToParcel writes them. The chapter fields are not in
     * the parcel, so a course read back has a fresh empty chapterList and null chapterRootList and
     * chapterMap. Of the inherited fields, only id is carried.
     */
    protected Course(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageurl = in.readString();
        teacherfactor = in.readString();
        description = in.readString();
        infocontent = in.readString();
        bbsid = in.readString();
        chatid = in.readString();
        objectid = in.readString();
        createrid = in.readString();
        cpi = in.readString();
        provideschool = in.readString();
        bulletformat = in.readString();
        role = in.readInt();
        roletype = in.readInt();
        state = in.readInt();
        isMirror = in.readInt();
        mappingcourseid = in.readInt();
        jobcount = in.readInt();
        unfinishedJobcount = in.readInt();
        classscore = in.readInt();
        defaultShowCatalog = in.readInt();
        appData = in.readInt();
        chaptertype = in.readInt();
        // canStudy crosses as one byte; any non-zero byte reads as true, which matches the 1 or 0
        // that writeToParcel writes.
        canStudy = in.readByte() != 0;
        coursesetting = in.readParcelable(CourseSetting.class.getClassLoader());
        // A null class list was written as a null marker and comes back null, and an empty one
        // comes back empty. Classes read here have no course, because writeToParcel cleared it on
        // each copy.
        clazzList = in.createTypedArrayList(Clazz.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(teacherfactor);
        dest.writeString(description);
        dest.writeString(infocontent);
        dest.writeString(bbsid);
        dest.writeString(chatid);
        dest.writeString(objectid);
        dest.writeString(createrid);
        dest.writeString(cpi);
        dest.writeString(provideschool);
        dest.writeString(bulletformat);
        dest.writeInt(role);
        dest.writeInt(roletype);
        dest.writeInt(state);
        dest.writeInt(isMirror);
        dest.writeInt(mappingcourseid);
        dest.writeInt(jobcount);
        dest.writeInt(unfinishedJobcount);
        dest.writeInt(classscore);
        dest.writeInt(defaultShowCatalog);
        dest.writeInt(appData);
        dest.writeInt(chaptertype);
        dest.writeByte(canStudy ? (byte) 1 : (byte) 0);
        dest.writeParcelable(coursesetting, flags);
        // Each class goes without its course (often this one), so the parcel cannot loop; the
        // classes read back have no course.
        ArrayList<Clazz> classes = null;
        // A null clazzList stays null in the parcel, so the reader can still tell it apart from an
        // empty list.
        if (clazzList != null) {
            classes = new ArrayList<Clazz>();
            for (Clazz clazz : clazzList) {
                // The course field is cleared on the object that copy() returns, not on the
                // element held in clazzList.
                Clazz copy = clazz.copy();
                copy.course = null;
                classes.add(copy);
            }
        }
        dest.writeTypedList(classes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    /**
     * The classes of the course come as {"clazz": {"data": [...]}}; a missing "clazz" leaves the
     * list as it was.
     */
    @Override
    public void parseJsonData() {
        JSONObject json = getJsonData();
        if (json == null) {
            return;
        }
        // parseListField gets the whole course JSON and the key. A null result keeps the current
        // clazzList, while a non-null one replaces it completely rather than merging.
        List<Clazz> list = new JsonBeanMapper<Clazz>(Clazz.class).parseListField(json, "clazz");
        if (list != null) {
            // The mapped list is wrapped in a new ArrayList because the field's type is ArrayList,
            // and the wrapper is a list object separate from the one the mapper returned.
            clazzList = new ArrayList<Clazz>(list);
        }
    }

    /**
     * getCourseid and getId both return the inherited id, so either name reaches the same value.
     */
    public String getCourseid() {
        return id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    /**
     * Two courses are the same course when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass, rather than instanceof, means an instance of a subclass never equals a plain
        // Course, even when the ids match.
        if (o == null || getClass() != o.getClass())
            return false;
        // TextUtils.equals treats two null ids as equal, so two courses without an id compare
        // equal. Ids "12" and "12" match; "12" and "13" do not.
        return TextUtils.equals(id, ((Course) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0. Two id-less courses are equal and both hash to 0, which keeps
        // hashCode consistent with equals.
        return id != null ? id.hashCode() : 0;
    }
}
