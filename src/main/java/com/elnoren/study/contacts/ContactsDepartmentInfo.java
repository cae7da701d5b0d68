/*
 * Holds one department as a mutable bean that moves between Android components as a Parcelable.
 * Its deptConfig is a nested Parcelable with the chat group and circle ids, filled either directly
 * or by setDeptConfigJson from stored JSON text through the shared Gson instance. Each of the two
 * classes rebuilds itself from a Parcel by reading values in the same order its writeToParcel
 * writes them, so each such pair must change together.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.library.json.GsonProvider;

/**
 * A department of the user's unit, or a custom department (custom 1) the user created: the fields
 * of the server's department JSON and the columns of the department table. deptConfig holds the
 * department's chat group and circle; the table keeps it as JSON text. canDel and the unread counts
 * are set by the screens that list departments and are not stored.
 */
public class ContactsDepartmentInfo implements Parcelable {

    private String id;
    private String name;
    private int level;
    private String pid;
    private int type;
    private int custom;
    private int creatorid;
    private int usercount;
    private String fid;
    /**
     * May be null: setDeptConfigJson leaves it null for blank or unparsable text, and the Parcel
     * carries a null through unchanged.
     */
    private DeptConfig deptConfig;
    private boolean canDel;
    private int chatUnreadCount;
    private int groupUnreadCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public DeptConfig getDeptConfig() {
        return deptConfig;
    }

    public void setDeptConfig(DeptConfig deptConfig) {
        this.deptConfig = deptConfig;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public int getChatUnreadCount() {
        return chatUnreadCount;
    }

    public void setChatUnreadCount(int chatUnreadCount) {
        this.chatUnreadCount = chatUnreadCount;
    }

    public int getGroupUnreadCount() {
        return groupUnreadCount;
    }

    public void setGroupUnreadCount(int groupUnreadCount) {
        this.groupUnreadCount = groupUnreadCount;
    }

    /** Reads deptConfig from the JSON text the department table keeps; blank or bad text gives null. */
    public void setDeptConfigJson(String json) {
        // Starting from null means each call replaces the earlier config, even when the new text
        // is empty.
        DeptConfig config = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Gson fills DeptConfig's fields from the JSON object, and a missing key leaves
                // its field null: text holding only a chat group id gives a config whose circleid
                // is null.
                config = GsonProvider.getGson().fromJson(json, DeptConfig.class);
            } catch (RuntimeException e) {
                config = null;
            }
        }
        this.deptConfig = config;
    }

    public ContactsDepartmentInfo() {
    }

    /**
     * Reads in the order writeToParcel writes; the nested config uses its own class loader so that
     * its CREATOR can be resolved.
     */
    protected ContactsDepartmentInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.level = in.readInt();
        this.pid = in.readString();
        this.type = in.readInt();
        this.custom = in.readInt();
        this.creatorid = in.readInt();
        this.usercount = in.readInt();
        this.fid = in.readString();
        this.deptConfig = in.readParcelable(DeptConfig.class.getClassLoader());
        // Any non-zero byte reads back as true.
        this.canDel = in.readByte() != 0;
        this.chatUnreadCount = in.readInt();
        this.groupUnreadCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor. canDel and the unread counts are not kept in the
        // table but are still parceled, so a receiving screen sees them.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.level);
        dest.writeString(this.pid);
        dest.writeInt(this.type);
        dest.writeInt(this.custom);
        dest.writeInt(this.creatorid);
        dest.writeInt(this.usercount);
        dest.writeString(this.fid);
        // writeParcelable records the class before the content, and a null config is written as a
        // null marker that reads back as null.
        dest.writeParcelable(this.deptConfig, flags);
        dest.writeByte(this.canDel ? (byte) 1 : (byte) 0);
        dest.writeInt(this.chatUnreadCount);
        dest.writeInt(this.groupUnreadCount);
    }

    /**
     * Android finds this static field by name when it rebuilds departments from a Parcel.
     */
    public static final Creator<ContactsDepartmentInfo> CREATOR = new Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel source) {
            return new ContactsDepartmentInfo(source);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };

    /** The chat group and the circle of a department. */
    public static class DeptConfig implements Parcelable {

        /**
         * Both ids are plain strings, and either may be null after parsing or unparceling.
         */
        private String chatgroupid;
        private String circleid;

        public String getChatgroupid() {
            return chatgroupid;
        }

        public void setChatgroupid(String chatgroupid) {
            this.chatgroupid = chatgroupid;
        }

        public String getCircleid() {
            return circleid;
        }

        public void setCircleid(String circleid) {
            this.circleid = circleid;
        }

        public DeptConfig() {
        }

        protected DeptConfig(Parcel in) {
            // Reads chatgroupid first, then circleid, to match writeToParcel.
            this.chatgroupid = in.readString();
            this.circleid = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.chatgroupid);
            dest.writeString(this.circleid);
        }

        /**
         * The Creator that readParcelable in the outer class reaches through DeptConfig's class
         * loader.
         */
        public static final Creator<DeptConfig> CREATOR = new Creator<DeptConfig>() {
            @Override
            public DeptConfig createFromParcel(Parcel source) {
                return new DeptConfig(source);
            }

            @Override
            public DeptConfig[] newArray(int size) {
                return new DeptConfig[size];
            }
        };
    }
}
