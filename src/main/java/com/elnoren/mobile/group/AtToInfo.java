package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * A person mentioned with "@" in a topic, reply or chat message ("all" for everyone), as the server sends it in atTo.
 */
public class AtToInfo implements Parcelable {
    private String uid;
    private String name;
    private String puid;
    private transient SparseIntArray startAndEndPosition;

    public AtToInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public SparseIntArray getStartAndEndPosition() {
        return startAndEndPosition;
    }

    public void setStartAndEndPosition(SparseIntArray startAndEndPosition) {
        this.startAndEndPosition = startAndEndPosition;
    }

    public AtToInfo(String uid, String name, String puid) {
        this.uid = uid;
        this.name = name;
        this.puid = puid;
    }

    /**
     * The mention as the editor puts it into the text.
     */
    public String getDisplayName() {
        return "@" + name + " ";
    }

    /**
     * The forms the mention takes in a sent text: as the editor typed it and as the server
     * stores it, so a reader can find and mark it.
     */
    public String[] getDisplayNames() {
        return new String[]{"@" + name + "：", getDisplayName()};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.puid);
    }

    protected AtToInfo(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.puid = in.readString();
    }

    public static final Creator<AtToInfo> CREATOR = new Creator<AtToInfo>() {
        @Override
        public AtToInfo createFromParcel(Parcel source) {
            return new AtToInfo(source);
        }

        @Override
        public AtToInfo[] newArray(int size) {
            return new AtToInfo[size];
        }
    };
}
