/*
 * Holds a tool's name and its ToolInfo as a Parcelable, so the pair can be passed between Android
 * components. writeToParcel writes the name and then the info. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class BottomTool implements Parcelable {
    private String name;
    private ToolInfo info;

    public BottomTool() {
    }

    public enum ToolType {
        cx_image,
        cx_camera,
        cx_record,
        cx_video,
        cx_cloud,
        cx_file,
        cx_subscribe,
        cx_note,
        cx_organization_chat,
        cx_group,
        cx_web,
        cx_copy_link,
        cx_chapter
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one side alone makes each
     * read take the wrong value.
     */
    protected BottomTool(Parcel in) {
        name = in.readString();
        info = in.readParcelable(ToolInfo.class.getClassLoader());
    }

    public static final Creator<BottomTool> CREATOR = new Creator<BottomTool>() {
        @Override
        public BottomTool createFromParcel(Parcel in) {
            return new BottomTool(in);
        }

        @Override
        public BottomTool[] newArray(int size) {
            return new BottomTool[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ToolInfo getInfo() {
        return info;
    }

    public void setInfo(ToolInfo info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        // Passes the caller's flags on, so ToolInfo is written with the same write context.
        parcel.writeParcelable(info, i);
    }
}
