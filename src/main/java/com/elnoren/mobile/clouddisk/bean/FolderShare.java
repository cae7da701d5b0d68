/*
 * Holds one folder share parsed from the server and carries it between components as a Parcelable,
 * with the invite nested as a Rw. Each class writes its fields to a Parcel in one fixed order and
 * reads them back in that same order through its protected constructor, which CREATOR calls.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The share of a cloud folder as the server sends it: share id, owner's puid, folder type
 * (a {@link CloudDiskFile1.FOLDER_TYPE} name), web address, and under "rw" the invite (folder
 * resid, share id, invite code, join page, end time in milliseconds).
 */
public class FolderShare implements Parcelable {

    /**
     * The fields have only getters; apart from the parcel constructor, nothing in this class
     * assigns them.
     */
    private String shareid;

    private String owner;

    private String type;

    private String weburl;

    private Rw rw;

    public String getShareid() {
        return shareid;
    }

    public String getOwner() {
        return owner;
    }

    public String getType() {
        return type;
    }

    public String getWeburl() {
        return weburl;
    }

    public Rw getRw() {
        return rw;
    }

    public FolderShare() {
    }

    /**
     * Reads must keep the order and types of writeToParcel exactly: shareid, owner, type, weburl,
     * then rw. Moving or adding a field on one side only would shift every later value.
     */
    protected FolderShare(Parcel in) {
        shareid = in.readString();
        owner = in.readString();
        type = in.readString();
        weburl = in.readString();
        // Rw's class loader lets the nested parcelable be found. A null rw written by
        // writeParcelable comes back as null.
        rw = in.readParcelable(Rw.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareid);
        dest.writeString(owner);
        dest.writeString(type);
        dest.writeString(weburl);
        // The flags are passed on, so the nested invite is written under the same parcel flags.
        dest.writeParcelable(rw, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FolderShare> CREATOR = new Creator<FolderShare>() {
        @Override
        public FolderShare createFromParcel(Parcel in) {
            return new FolderShare(in);
        }

        @Override
        public FolderShare[] newArray(int size) {
            return new FolderShare[size];
        }
    };

    /** The folder's invite. */
    public static class Rw implements Parcelable {

        private String resid;

        private String shareid;

        private String inviteCode;

        private String joinpage;

        /**
         * Milliseconds, as a long; left at 0 when nothing sets it.
         */
        private long endTime;

        public String getResid() {
            return resid;
        }

        public String getShareid() {
            return shareid;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getJoinpage() {
            return joinpage;
        }

        public long getEndTime() {
            return endTime;
        }

        public Rw() {
        }

        /**
         * The same order rule applies as in writeToParcel below: four strings, then the long end
         * time.
         */
        protected Rw(Parcel in) {
            resid = in.readString();
            shareid = in.readString();
            inviteCode = in.readString();
            joinpage = in.readString();
            endTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(resid);
            dest.writeString(shareid);
            dest.writeString(inviteCode);
            dest.writeString(joinpage);
            dest.writeLong(endTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Rw> CREATOR = new Creator<Rw>() {
            @Override
            public Rw createFromParcel(Parcel in) {
                return new Rw(in);
            }

            @Override
            public Rw[] newArray(int size) {
                return new Rw[size];
            }
        };
    }
}
