/*
 * Class model that is filled from JSON through the base bean and passed between Android components
 * as a Parcelable. parseJsonData turns the nested course object and an optional coursesetting
 * entry into a Course, and appendUrlParms requests the course fields the mapper knows. The parcel
 * constructor and writeToParcel must keep the same field order, because the parcel carries no
 * field names. Equality and hashing use the id alone, and the two nested enums map server strings
 * to constants.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

/**
 * 班级
 * 
 */
@NBSInstrumented
public class Clazz extends BaseGearBean implements Parcelable, Cloneable {

    private static final long serialVersionUID = -4848907305129775300L;

    /**
     * Raw Creator type, so createFromParcel and newArray are declared with Object; both produce
     * Clazz instances, the first through the parcel constructor.
     */
    public static final Creator<Clazz> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new Clazz(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Clazz[size];
        }
    };

    public String cpi;

    public String name; // 班级名称
    public int studentcount;// 班级人数
    public String speakerid;
    public String speakername; // 讲授人
    public boolean isstart; // 班级是否启动
    public long begindate;
    public String courseid; 
    public Course course; // 课程
    public String creatorname; // 老师名称
    public int allowdownload;
    public int classscore; // 分值
    public int roletype; //角色身份 0表示非教师和助教角色， 1表示教师或助教

    public String bbsid;
    public String chatid;
    public int isretire;// 是否结束

    public int state;
    
    /**
     * [lastUnreadTime,unReadNum] 用于最新班级未读信息
     */
    public long lastUnreadTime;
    public int unReadNum;
    
    public boolean hasSign;
    public int isthirdaq; // 是否第三方考勤

    public int visiblescore; // 是否可见答题成绩
    public boolean showThesis; // 是否显示论文答题
    public String knowledgeId; // 论文知识卡片id

    public int comeFrom; // 接口来源
    
    public int information;//是否有考试，作业，资料需要提醒
    public int discuss;//是否有讨论需要提醒
    public int jobfinishcount; //作业完成数
    
    public int isfiled;//是否已经归档
    public String invitecode;//邀请码
    
    /**
     * Starts with an empty Course rather than null, so course fields can be set before any JSON is
     * parsed.
     */
    public Clazz() {
        course = new Course();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any nonzero byte reads back
     * as true. The Course created first is replaced by the one read from the parcel, which is null
     * if null was written.
     */
    protected Clazz(Parcel in) {
        course = new Course();
        id = in.readString();
        name = in.readString();
        courseid = in.readString();
        creatorname = in.readString();        
        speakerid=in.readString();
        speakername=in.readString();
        bbsid=in.readString();
        chatid = in.readString();
        studentcount = in.readInt();
        isretire = in.readInt();
        isthirdaq = in.readInt();
        isstart = in.readByte() != 0;
        begindate = in.readLong();
        state = in.readInt();
        lastUnreadTime = in.readLong();
        unReadNum = in.readInt();
        hasSign = in.readByte() != 0;
        visiblescore = in.readInt();
        showThesis = in.readByte() != 0;
        knowledgeId = in.readString();
        comeFrom = in.readInt();
        classscore = in.readInt();
        information = in.readInt();
        discuss = in.readInt();
        jobfinishcount = in.readInt();
        roletype = in.readInt();
        course = in.readParcelable(Course.class.getClassLoader());
        invitecode = in.readString();
        cpi = in.readString();
        allowdownload = in.readInt();
        isfiled = in.readInt();
    }

    @Override
    public void parseJsonData() {

        // The course comes from the value under the course key; coursesetting is handled
        // separately below because it is attached to that course object rather than to the class.
        JsonBeanMapper<Course> courseMapper = new JsonBeanMapper<Course>(Course.class);
        JSONObject json = getJsonData();
        course = courseMapper.parseFirstField(json, "course");
        
        // The null check covers stored JSON that failed to parse, where getJsonData returned null.
        if (json!=null && json.has("coursesetting")) {
            Gson gson = GsonProvider.getGson();
            // optString returns the nested value as JSON text, which Gson then deserialises into a
            // CourseSetting.
            String tempString = json.optString("coursesetting").toString(); 
            CourseSetting coursesetting = 
            		!(gson instanceof Gson)?gson.fromJson(tempString,
            				CourseSetting.class)
            		:NBSGsonInstrumentation.fromJson(gson,tempString,CourseSetting.class);
            course.coursesetting=coursesetting;
        }
    }

    @Override
    public String appendUrlParms() {
        // Example: if the mapper's field query is a,b, the result is ,course.fields(a,b); the
        // leading comma lets it follow other field names.
        return ",course.fields(" + new JsonBeanMapper<Course>(Course.class).buildFieldQuery() + ")";
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same Course and other referenced
     * objects with this one; returns null only if clone throws.
     */
    public Clazz copy() {
        Clazz clazz = null;
        try {
            clazz = (Clazz) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write has a matching read at the same position in the parcel constructor; adding,
        // removing or reordering a field on one side only shifts every later value.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(courseid);
        dest.writeString(creatorname);
        dest.writeString(speakerid);
        dest.writeString(speakername);
        dest.writeString(bbsid);
        dest.writeString(chatid);
        dest.writeInt(studentcount);
        dest.writeInt(isretire);
        dest.writeInt(isthirdaq);
        // Booleans are stored as one byte, 1 for true and 0 for false.
        dest.writeByte(isstart ? (byte) 1 : (byte) 0);
        dest.writeLong(begindate);
        dest.writeInt(state);
        dest.writeLong(lastUnreadTime);
        dest.writeInt(unReadNum);
        dest.writeByte(hasSign ? (byte) 1 : (byte) 0);
        dest.writeInt(visiblescore);
        dest.writeByte(showThesis ? (byte) 1 : (byte) 0);
        dest.writeString(knowledgeId);
        dest.writeInt(comeFrom);
        dest.writeInt(classscore);
        dest.writeInt(information);
        dest.writeInt(discuss);
        dest.writeInt(jobfinishcount);
        dest.writeInt(roletype);
        // The course is written last among the shared fields, followed by invitecode, cpi,
        // allowdownload and isfiled, which matches the read order.
        dest.writeParcelable(course, flags);
        dest.writeString(invitecode);
        dest.writeString(cpi);
        dest.writeInt(allowdownload);
        dest.writeInt(isfiled);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Clazz clazz = (Clazz) o;

        // Only id is compared, so two classes with equal ids are equal whatever their other
        // fields; two null ids also count as equal.
        return TextUtils.equals(id,clazz.id);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, in line with two null ids being equal.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * 
     * 班级状态
     * 
     */
    public static enum ClazzStatus {
        ClazzStatusOver("已结束");

        private String _value;

        /**
         * Linear search over the constants by exact string match; an unknown value or null gives
         * null, not an exception.
         */
        public static ClazzStatus newInstance(String value) {
            for (ClazzStatus status : values()) {
                if (status._value.equals(value)) {
                    return status;
                }
            }
            return null;
        }

        ClazzStatus(String value) {

            _value = value;
        }

    }

    /**
     * 
     * 班级类型
     * 
     */
    public static enum ClazzType {
        /**
         * 自由组班
         */
        ClazzTypeFree("FREE"),
        /**
         * 申请入班
         */
        ClazzTypeApply("APPLY"),
        /**
         * 邀请入班
         */
        ClazzTypeInviation("INVIATION"),
        /**
         * 导入入班
         */
        ClazzTypeImport("IMPORT"),
        ClazzTypeGlobal("GLOBAL"),
        ClazzTypeDefault("DEFAULT");
        
        private String _value;

        /**
         * Matching is case-sensitive: FREE gives ClazzTypeFree, while free or null gives null.
         */
        public static ClazzType newInstance(String value) {
            for (ClazzType type : values()) {
                if (type._value.equals(value)) {
                    return type;
                }
            }
            return null;
        }

        ClazzType(String value) {

            _value = value;
        }

    }

}
