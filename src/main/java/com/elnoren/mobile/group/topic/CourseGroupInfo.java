/*
 * Carries the course context a course-related post needs (a role, course and class ids, a class
 * info string, a position and a Course object) and passes it between Android components as a
 * Parcelable. Instances are built empty and filled through setters, or rebuilt by CREATOR, which
 * calls the Parcel constructor. That constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Course;

/**
 * 课程相关的帖子所需的课程信息
 */
public class CourseGroupInfo implements Parcelable
{
    /**
     * Starts at -1 rather than the int default 0, so an instance whose role was never set reads
     * back, and parcels, as -1.
     */
    private int role = -1;
    private String courseId;
    private String classId;
    private String classInfos;
    private int position;
    private Course simpleCourseInfo;

    public CourseGroupInfo()
    {
    }

    /**
     * Read order mirrors writeToParcel field for field; reordering or adding a field on only one
     * side shifts every later value.
     */
    protected CourseGroupInfo(Parcel in)
    {
        role = in.readInt();
        courseId = in.readString();
        classId = in.readString();
        classInfos = in.readString();
        position = in.readInt();
        // Course's class loader lets the framework find Course's Creator when rebuilding the
        // nested object.
        simpleCourseInfo = in.readParcelable(Course.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(role);
        dest.writeString(courseId);
        dest.writeString(classId);
        dest.writeString(classInfos);
        dest.writeInt(position);
        dest.writeParcelable(simpleCourseInfo, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public Course getSimpleCourseInfo()
    {
        return simpleCourseInfo;
    }

    public void setSimpleCourseInfo(Course simpleCourseInfo)
    {
        this.simpleCourseInfo = simpleCourseInfo;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public String getClassInfos()
    {
        return classInfos;
    }

    public void setClassInfos(String classInfos)
    {
        this.classInfos = classInfos;
    }

    public int getRole()
    {
        return role;
    }

    public void setRole(int role)
    {
        this.role = role;
    }

    public String getCourseId()
    {
        return courseId;
    }

    public void setCourseId(String courseId)
    {
        this.courseId = courseId;
    }

    public String getClassId()
    {
        return classId;
    }

    public void setClassId(String classId)
    {
        this.classId = classId;
    }

    public static final Creator<CourseGroupInfo> CREATOR = new Creator<CourseGroupInfo>() {
        @Override
        public CourseGroupInfo createFromParcel(Parcel in)
        {
            return new CourseGroupInfo(in);
        }

        @Override
        public CourseGroupInfo[] newArray(int size)
        {
            return new CourseGroupInfo[size];
        }
    };
}
