/*
 * Carries a tool's title, logo, URL and option string, a set of integer flags and limits, and a
 * list of strings between components as a Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them. CREATOR is what Android uses to rebuild an instance
 * from a Parcel.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ToolInfo implements Parcelable {
    private int camera; // 0: 不启用摄像头  1: 启用摄像头
    private int maxSelectLimitCount; //图片最多选限制数
    private int from; // from 0 默认值|不传  1 获取多媒体资源
    private String title;
    private String logo;
    private String url;

    private String option;// 直接拼接到url后

    /**
     * type 0 ：普通左上角菜单，1：学生工作台效果
     */
    private int toolbarType;
    /**
     * folderEnable 0：不显示文件夹  1：显示文件夹
     **/
    private int folderEnable = 1;
    /**
     * titleClick 1：标题可以点击  0：标题不可点击
     **/
    private int titleClick = 0;
    /**
     * showType 0：默认，默认是拍照，图片，文件  1：拍照 2 图片 3 文件 4 视频
     **/
    private int showType;

    /***图片,视频,音频,文件*/
    private List<String> supports = new ArrayList<>();
    /***最多上伟个数**/
    private int maxSize = 10;

    /**
     * Leaves folderEnable at 1, maxSize at 10, titleClick at 0, supports as an empty ArrayList and
     * every other field at its Java default.
     */
    public ToolInfo() {

    }


    /**
     * Reads in writeToParcel's exact order, which puts maxSize before showType, unlike the
     * declaration order. Any change to the order in one method must be made in the other, or
     * values land in the wrong fields.
     */
    protected ToolInfo(Parcel in) {
        camera = in.readInt();
        maxSelectLimitCount = in.readInt();
        from = in.readInt();
        title = in.readString();
        logo = in.readString();
        url = in.readString();
        option = in.readString();
        toolbarType = in.readInt();
        folderEnable = in.readInt();
        titleClick = in.readInt();
        maxSize = in.readInt();
        showType = in.readInt();
        // Rebuilds supports as a new ArrayList; a list written as null is read back as null, not
        // as an empty list.
        supports = in.createStringArrayList();

    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public int getMaxSelectLimitCount() {
        return maxSelectLimitCount;
    }

    public void setMaxSelectLimitCount(int maxSelectLimitCount) {
        this.maxSelectLimitCount = maxSelectLimitCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public int getTitleClick() {
        return titleClick;
    }

    public void setTitleClick(int titleClick) {
        this.titleClick = titleClick;
    }


    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Returns the stored list itself, so changes made by callers change this object.
     */
    public List<String> getSupports() {
        return supports;
    }

    /**
     * Accepts null, which replaces the default empty list and is parcelled as a null list.
     */
    public void setSupports(List<String> supports) {
        this.supports = supports;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Writes in the same order the Parcel constructor reads; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(camera);
        dest.writeInt(maxSelectLimitCount);
        dest.writeInt(from);
        dest.writeString(title);
        dest.writeString(logo);
        dest.writeString(url);
        dest.writeString(option);
        dest.writeInt(toolbarType);
        dest.writeInt(folderEnable);
        dest.writeInt(titleClick);
        dest.writeInt(maxSize);
        dest.writeInt(showType);
        dest.writeStringList(supports);
    }

    /**
     * 0 declares that the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this field; newArray only allocates the array and leaves
     * every slot null.
     */
    public static final Creator<ToolInfo> CREATOR = new Creator<ToolInfo>() {
        @Override
        public ToolInfo createFromParcel(Parcel in) {
            return new ToolInfo(in);
        }

        @Override
        public ToolInfo[] newArray(int size) {
            return new ToolInfo[size];
        }
    };
}
