/*
 * Holds int option flags for an image preview screen; where documented, 1 means yes and 0 means
 * no. It can travel as a Parcelable or through Java serialization. The Parcel constructor reads
 * the seven ints in the same order writeToParcel writes them.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Java serialization uses the default field-by-field form, which does not depend on the Parcel
 * order.
 */
public class PreviewConfig implements Parcelable , Serializable {

    /**
     是否能进入编辑状态 , 1-能  0-不能
     */
    private int edit;

    private int showReview;

    /**
     是否需要显示操作按钮 , 1-必要  0-不必要
     */
    private int showOpt;

    /**
     是否只显示原图 , 1-是  0-否
     */
    private int justShowOriginImg;

    /**
     * 如果已经选择了最大值，点击的照片为未选中的时候，是否替换   1--是   0--否
     */
    private int replace;

    /**
     * 是否获取原图的大小
     */
    private int getOriginSize;

    /**
     * 是否立即进入编辑状态
     */
    private int immediatelyEdit;

    public int getImmediatelyEdit() {
        return immediatelyEdit;
    }

    public void setImmediatelyEdit(int immediatelyEdit) {
        this.immediatelyEdit = immediatelyEdit;
    }

    /**
     * Every flag starts at 0, so getEdit() on a new config returns 0.
     */
    public PreviewConfig() {

    }

    /**
     * Reads edit, showReview, showOpt, justShowOriginImg, replace, getOriginSize, then
     * immediatelyEdit. A field added on one side must go in the same position on the other.
     */
    protected PreviewConfig(Parcel in) {
        edit = in.readInt();
        showReview = in.readInt();
        showOpt = in.readInt();
        justShowOriginImg = in.readInt();
        replace = in.readInt();
        getOriginSize = in.readInt();
        immediatelyEdit = in.readInt();
    }

    public int getEdit() {
        return edit;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public int getShowReview() {
        return showReview;
    }

    public void setShowReview(int showReview) {
        this.showReview = showReview;
    }

    public int getShowOpt() {
        return showOpt;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }

    public int getJustShowOriginImg() {
        return justShowOriginImg;
    }

    public void setJustShowOriginImg(int justShowOriginImg) {
        this.justShowOriginImg = justShowOriginImg;
    }

    public int getGetOriginSize() {
        return getOriginSize;
    }

    public void setGetOriginSize(int getOriginSize) {
        this.getOriginSize = getOriginSize;
    }

    public int getReplace() {
        return replace;
    }

    public void setReplace(int replace) {
        this.replace = replace;
    }

    @Override
    public String toString() {
        return "PreviewConfig{" +
                "edit=" + edit +
                ", showReview=" + showReview +
                ", showOpt=" + showOpt +
                ", justShowOriginImg=" + justShowOriginImg +
                ", replace=" + replace +
                ", getOriginSize=" + getOriginSize +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(edit);
        dest.writeInt(showReview);
        dest.writeInt(showOpt);
        dest.writeInt(justShowOriginImg);
        dest.writeInt(replace);
        dest.writeInt(getOriginSize);
        dest.writeInt(immediatelyEdit);
    }

    /**
     * Android looks up this public static final CREATOR field by name to rebuild instances from a
     * Parcel.
     */
    public static final Creator<PreviewConfig> CREATOR = new Creator<PreviewConfig>() {
        @Override
        public PreviewConfig createFromParcel(Parcel in) {
            return new PreviewConfig(in);
        }

        @Override
        public PreviewConfig[] newArray(int size) {
            return new PreviewConfig[size];
        }
    };

}
