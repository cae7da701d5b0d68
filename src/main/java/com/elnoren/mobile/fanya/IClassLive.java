/*
 * Wraps a nested ClassroomLive record together with an int flag about an unfinished classroom live
 * session, and moves both through an Android Parcel. The outer writeToParcel hands the nested
 * record to writeParcelable, and on the way back in, readParcelable rebuilds it through
 * ClassroomLive.CREATOR. Each class keeps its own fixed field order, and its writer and its Parcel
 * constructor must match that order.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class IClassLive implements Parcelable {

    private ClassroomLive classroomLive;
    /**
     * The flag is an int rather than a boolean, and no values are defined here, so callers decide
     * how to interpret it.
     */
    private int hasUnfinishedClassroomLive;//是否要上课

    public ClassroomLive getClassroomLive() {
        return classroomLive;
    }

    public void setClassroomLive(ClassroomLive classroomLive) {
        this.classroomLive = classroomLive;
    }

    public int getHasUnfinishedClassroomLive() {
        return hasUnfinishedClassroomLive;
    }

    public void setHasUnfinishedClassroomLive(int hasUnfinishedClassroomLive) {
        this.hasUnfinishedClassroomLive = hasUnfinishedClassroomLive;
    }

    public IClassLive() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the object's own data, which lets the
        // reader find the right CREATOR; a null classroomLive is written as a null marker and read
        // back as null.
        dest.writeParcelable(this.classroomLive, flags);
        dest.writeInt(this.hasUnfinishedClassroomLive);
    }

    protected IClassLive(Parcel in) {
        // The nested class is looked up by name through this loader, so the loader must be able to
        // see ClassroomLive.
        this.classroomLive = in.readParcelable(ClassroomLive.class.getClassLoader());
        this.hasUnfinishedClassroomLive = in.readInt();
    }

    public static final Creator<IClassLive> CREATOR = new Creator<IClassLive>() {
        @Override
        public IClassLive createFromParcel(Parcel source) {
            return new IClassLive(source);
        }

        @Override
        public IClassLive[] newArray(int size) {
            return new IClassLive[size];
        }
    };

    /**
     * Holds the identifiers, statuses and times of one classroom live session. Every field is a
     * plain value: a String, int or long.
     */
    public static class ClassroomLive implements Parcelable {

        private String audioLiveId;
        private String vdoid;
        private String courseId;
        private String id;
        /**
         * The three time fields are longs; this class does no conversion and defines no unit for
         * them.
         */
        private long startTime;
        private int status;
        private int taskCheckClassroomStatus;
        private long taskCheckClassroomTime;
        private int uid;
        private long updateTime;
        private String streamName;

        public String getAudioLiveId() {
            return audioLiveId;
        }

        public void setAudioLiveId(String audioLiveId) {
            this.audioLiveId = audioLiveId;
        }

        public String getVdoid() {
            return vdoid;
        }

        public void setVdoid(String vdoid) {
            this.vdoid = vdoid;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getTaskCheckClassroomStatus() {
            return taskCheckClassroomStatus;
        }

        public void setTaskCheckClassroomStatus(int taskCheckClassroomStatus) {
            this.taskCheckClassroomStatus = taskCheckClassroomStatus;
        }

        public long getTaskCheckClassroomTime() {
            return taskCheckClassroomTime;
        }

        public void setTaskCheckClassroomTime(long taskCheckClassroomTime) {
            this.taskCheckClassroomTime = taskCheckClassroomTime;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getStreamName() {
            return streamName;
        }

        public void setStreamName(String streamName) {
            this.streamName = streamName;
        }

        public ClassroomLive() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The sequence is four strings, a long, two ints, a long, an int, a long and a string.
            // Reads have no field names, so reading an int where a long was written would misalign
            // every field after it.
            dest.writeString(this.audioLiveId);
            dest.writeString(this.vdoid);
            dest.writeString(this.courseId);
            dest.writeString(this.id);
            dest.writeLong(this.startTime);
            dest.writeInt(this.status);
            dest.writeInt(this.taskCheckClassroomStatus);
            dest.writeLong(this.taskCheckClassroomTime);
            dest.writeInt(this.uid);
            dest.writeLong(this.updateTime);
            dest.writeString(this.streamName);
        }

        /**
         * This constructor reads the types in exactly the order writeToParcel wrote them; a string
         * written as null comes back null.
         */
        protected ClassroomLive(Parcel in) {
            this.audioLiveId = in.readString();
            this.vdoid = in.readString();
            this.courseId = in.readString();
            this.id = in.readString();
            this.startTime = in.readLong();
            this.status = in.readInt();
            this.taskCheckClassroomStatus = in.readInt();
            this.taskCheckClassroomTime = in.readLong();
            this.uid = in.readInt();
            this.updateTime = in.readLong();
            this.streamName = in.readString();
        }

        /**
         * Parcelable requires a static field named CREATOR; the outer class's readParcelable call
         * finds this one by reflection.
         */
        public static final Creator<ClassroomLive> CREATOR = new Creator<ClassroomLive>() {
            @Override
            public ClassroomLive createFromParcel(Parcel source) {
                return new ClassroomLive(source);
            }

            @Override
            public ClassroomLive[] newArray(int size) {
                return new ClassroomLive[size];
            }
        };
    }
}
