/*
 * Holds a department record with its nested config and that config's two link strings, and moves
 * all three across Android Parcels. Each of the three classes writes its fields in writeToParcel
 * and reads them back in its Parcel constructor in the same order, and its CREATOR calls that
 * constructor. CreateDeptData nests a Deptconfig and Deptconfig nests a Config through
 * writeParcelable, so flattening one record flattens the whole tree. The getters and setters only
 * store and return fields.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CreateDeptData implements Parcelable {

    /**
     * Child entries as strings, sent with writeStringList and rebuilt on read as a new ArrayList
     * by createStringArrayList.
     */
    private List<String> children;
    private long createtime;
    private int creatorid;
    private int custom;
    private Deptconfig deptConfig;
    private int fid;
    private int id;
    private int level;
    private String name;
    private int open;
    private int pid;
    private String ppath;
    private int privilege;
    private int rootdept;
    private int usercount;
    public void setChildren(List<String> children) {
        this.children = children;
    }
    public List<String> getChildren() {
        return children;
    }

    /**
     * The int argument is widened to the long field on assignment.
     */
    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }
    public long getCreatetime() {
        return createtime;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }
    public int getCreatorid() {
        return creatorid;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }
    public int getCustom() {
        return custom;
    }

    public void setDeptconfig(Deptconfig deptconfig) {
        this.deptConfig = deptconfig;
    }
    public Deptconfig getDeptconfig() {
        return deptConfig;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }
    public int getFid() {
        return fid;
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setLevel(int level) {
        this.level = level;
    }
    public int getLevel() {
        return level;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setOpen(int open) {
        this.open = open;
    }
    public int getOpen() {
        return open;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
    public int getPid() {
        return pid;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }
    public String getPpath() {
        return ppath;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }
    public int getPrivilege() {
        return privilege;
    }

    public void setRootdept(int rootdept) {
        this.rootdept = rootdept;
    }
    public int getRootdept() {
        return rootdept;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }
    public int getUsercount() {
        return usercount;
    }

    /**
     * Config of a department, nested in CreateDeptData through writeParcelable and read back with
     * this class's loader.
     */
    public static class Deptconfig implements Parcelable {

        private Config config;
        private int deptid;
        private long expiretime;
        private String incode;
        private int showQrcode;
        private int status;
        private String chatgroupid;
        private String circleid;

        public void setConfig(Config config) {
            this.config = config;
        }
        public Config getConfig() {
            return config;
        }

        public void setDeptid(int deptid) {
            this.deptid = deptid;
        }
        public int getDeptid() {
            return deptid;
        }

        /**
         * The int argument is widened to the long field on assignment.
         */
        public void setExpiretime(int expiretime) {
            this.expiretime = expiretime;
        }
        public long getExpiretime() {
            return expiretime;
        }

        public void setIncode(String incode) {
            this.incode = incode;
        }
        public String getIncode() {
            return incode;
        }

        public void setShowqrcode(int showqrcode) {
            this.showQrcode = showqrcode;
        }
        public int getShowqrcode() {
            return showQrcode;
        }

        public void setStatus(int status) {
            this.status = status;
        }
        public int getStatus() {
            return status;
        }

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

        public Deptconfig() {
        }

        /**
         * 0 means none of the flattened fields carry file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This order is the wire format: config, deptid, expiretime, incode, showQrcode, status,
         * chatgroupid, circleid. The Parcel constructor below must read the same sequence, or
         * every later field gets another field's value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.config, flags);
            dest.writeInt(this.deptid);
            dest.writeLong(this.expiretime);
            dest.writeString(this.incode);
            dest.writeInt(this.showQrcode);
            dest.writeInt(this.status);
            dest.writeString(this.chatgroupid);
            dest.writeString(this.circleid);
        }

        /**
         * Reads in writeToParcel's order; passing Config's class loader lets readParcelable find
         * Config's CREATOR for the nested object.
         */
        protected Deptconfig(Parcel in) {
            this.config = in.readParcelable(Config.class.getClassLoader());
            this.deptid = in.readInt();
            this.expiretime = in.readLong();
            this.incode = in.readString();
            this.showQrcode = in.readInt();
            this.status = in.readInt();
            this.chatgroupid = in.readString();
            this.circleid = in.readString();
        }

        /**
         * Lets the platform rebuild Deptconfig objects from a Parcel and size arrays of them.
         */
        public static final Parcelable.Creator<Deptconfig> CREATOR = new Parcelable.Creator<Deptconfig>() {
            @Override
            public Deptconfig createFromParcel(Parcel source) {
                return new Deptconfig(source);
            }

            @Override
            public Deptconfig[] newArray(int size) {
                return new Deptconfig[size];
            }
        };
    }


    /**
     * Two link strings of a department config, flattened as two strings in field order.
     */
    public static class Config implements Parcelable {

        private String code2Url;
        private String shortLink;

        public void setCode2url(String code2url) {
            this.code2Url = code2url;
        }
        public String getCode2url() {
            return code2Url;
        }

        public void setShortlink(String shortlink) {
            this.shortLink = shortlink;
        }
        public String getShortlink() {
            return shortLink;
        }



        public Config() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes code2Url first, then shortLink; the Parcel constructor reads them in the same
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code2Url);
            dest.writeString(this.shortLink);
        }

        protected Config(Parcel in) {
            this.code2Url = in.readString();
            this.shortLink = in.readString();
        }

        public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel source) {
                return new Config(source);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };
    }

    /**
     * Empty constructor for a record that is filled in through its setters.
     */
    public CreateDeptData() {
    }

    /**
     * Mirrors writeToParcel field by field, so adding a field means adding it at the same position
     * in both methods.
     */
    protected CreateDeptData(Parcel in) {
        this.children = in.createStringArrayList();
        this.createtime = in.readLong();
        this.creatorid = in.readInt();
        this.custom = in.readInt();
        // Deptconfig's class loader is passed so that readParcelable can find the nested type's
        // CREATOR.
        this.deptConfig = in.readParcelable(Deptconfig.class.getClassLoader());
        this.fid = in.readInt();
        this.id = in.readInt();
        this.level = in.readInt();
        this.name = in.readString();
        this.open = in.readInt();
        this.pid = in.readInt();
        this.ppath = in.readString();
        this.privilege = in.readInt();
        this.rootdept = in.readInt();
        this.usercount = in.readInt();
    }

    public static final Parcelable.Creator<CreateDeptData> CREATOR = new Parcelable.Creator<CreateDeptData>() {
        @Override
        public CreateDeptData createFromParcel(Parcel source) {
            return new CreateDeptData(source);
        }

        @Override
        public CreateDeptData[] newArray(int size) {
            return new CreateDeptData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them: the children list, createtime
     * as a long, then ints and strings in declared order. deptConfig is written in place as a
     * nested Parcelable, and it writes its own Config inside itself.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.children);
        dest.writeLong(this.createtime);
        dest.writeInt(this.creatorid);
        dest.writeInt(this.custom);
        dest.writeParcelable(this.deptConfig, flags);
        dest.writeInt(this.fid);
        dest.writeInt(this.id);
        dest.writeInt(this.level);
        dest.writeString(this.name);
        dest.writeInt(this.open);
        dest.writeInt(this.pid);
        dest.writeString(this.ppath);
        dest.writeInt(this.privilege);
        dest.writeInt(this.rootdept);
        dest.writeInt(this.usercount);
    }
}
