/*
 * A folder of topics, held as a plain data object that can be passed between Android components
 * through a Parcel. Callers fill it with setters. writeToParcel and the protected Parcel
 * constructor must handle the same fields in the same order. The parent folder and the nested
 * LastTopic summary travel inside the same parcel. The child folder list is not written, so it
 * comes back null after a round trip.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicFolder implements Parcelable {
    private int circleId;
    private int count;
    private long createTime;
    private int id;
    private String name;
    private int top;
    private int uid;
    /**
     * Backs two accessor pairs: getLastUpdateTime/setLastUpdateTime and
     * getUpdateTime/setUpdateTime all read or write this one value.
     */
    private long lastUpdateTime;
    private int unReadCount;
    private LastTopic lastTopic;
    private int pid;
    /**
     * Parcelled recursively with writeParcelable, so the whole chain of ancestors is written along
     * with this folder.
     */
    private TopicFolder parentFolder;
    /**
     * Never written by writeToParcel, so a folder rebuilt from a Parcel has folders == null even
     * if the sender had children.
     */
    private List<TopicFolder> folders;
    private String folder_uuid;

    public TopicFolder() {

    }


    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public TopicFolder getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(TopicFolder parentFolder) {
        this.parentFolder = parentFolder;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public List<TopicFolder> getFolders() {
        return folders;
    }

    public void setFolders(List<TopicFolder> folders) {
        this.folders = folders;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Same field as getLastUpdateTime, so a value set through setLastUpdateTime is returned here
     * too.
     */
    public long getUpdateTime() {
        return lastUpdateTime;
    }

    public void setUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format and must match the Parcel constructor step for step.
     * Inserting a field in only one of the two places shifts every later value into the wrong
     * field.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.circleId);
        out.writeInt(this.count);
        out.writeLong(this.createTime);
        out.writeInt(this.id);
        out.writeString(this.name);
        out.writeInt(this.top);
        out.writeInt(this.uid);
        out.writeLong(this.lastUpdateTime);
        out.writeInt(this.unReadCount);
        // A null lastTopic is written as a null marker, and readParcelable gives null back for it.
        out.writeParcelable(this.lastTopic, flags);
        out.writeInt(this.pid);
        out.writeParcelable(this.parentFolder, flags);
        out.writeString(this.folder_uuid);
    }

    protected TopicFolder(Parcel in) {
        this.circleId = in.readInt();
        this.count = in.readInt();
        this.createTime = in.readLong();
        this.id = in.readInt();
        this.name = in.readString();
        this.top = in.readInt();
        this.uid = in.readInt();
        this.lastUpdateTime = in.readLong();
        this.unReadCount = in.readInt();
        // The class loader passed here is used to find the class whose name writeParcelable
        // stored, so LastTopic's CREATOR can be located.
        this.lastTopic = in.readParcelable(TopicFolder.LastTopic.class.getClassLoader());
        this.pid = in.readInt();
        this.parentFolder = in.readParcelable(TopicFolder.class.getClassLoader());
        this.folder_uuid = in.readString();
    }

    /**
     * Needed by the Parcelable framework to rebuild instances, including the parentFolder read
     * back through readParcelable.
     */
    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel source) {
            return new TopicFolder(source);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };

    /**
     * A summary of a folder's latest topic as four strings. It has no no-argument constructor, so
     * instances are built through its Parcel constructor.
     */
    public static class LastTopic implements Parcelable {
        private String createrName;
        private String lastUpdateUid;
        private String topicContent;
        private String topicTitle;

        @Override
        public int describeContents() {
            return 0;
        }

        public String getCreaterName() {
            return createrName;
        }

        public void setCreaterName(String createrName) {
            this.createrName = createrName;
        }

        public String getLastUpdateUid() {
            return lastUpdateUid;
        }

        public void setLastUpdateUid(String lastUpdateUid) {
            this.lastUpdateUid = lastUpdateUid;
        }

        public String getTopicContent() {
            return topicContent;
        }

        public void setTopicContent(String topicContent) {
            this.topicContent = topicContent;
        }

        public String getTopicTitle() {
            return topicTitle;
        }

        public void setTopicTitle(String topicTitle) {
            this.topicTitle = topicTitle;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The four strings are written in the same order the Parcel constructor reads them;
            // any of them may be null.
            dest.writeString(this.createrName);
            dest.writeString(this.lastUpdateUid);
            dest.writeString(this.topicContent);
            dest.writeString(this.topicTitle);
        }

        protected LastTopic(Parcel in) {
            this.createrName = in.readString();
            this.lastUpdateUid = in.readString();
            this.topicContent = in.readString();
            this.topicTitle = in.readString();
        }

        public static final Creator<LastTopic> CREATOR = new Creator<LastTopic>() {
            @Override
            public LastTopic createFromParcel(Parcel source) {
                return new LastTopic(source);
            }

            @Override
            public LastTopic[] newArray(int size) {
                return new LastTopic[size];
            }
        };
    }
}
