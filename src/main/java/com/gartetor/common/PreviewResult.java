/*
 * Reports what a preview screen did with one image: the operation code, whether the item came from
 * the server, its list position, local path and URL. It travels as a Parcelable or through Java
 * serialization. The Parcel order is opt, isFromService, imagePath, url, position, so position
 * goes last although it is declared earlier.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreviewResult implements Parcelable , Serializable {

    /**
     * Values stored in opt; they match the 1 and 2 codes documented on that field.
     */
    public static final int MODE_DELTE = 1;

    public static final int MODE_REPLACE = 2;


    /**
     操作 1--删除  2--替换
     */
    private int opt;

    /**
     * 触发编辑的项是否来自于服务器
     */
    private boolean isFromService;

    /**
     * 触发编辑的项在列表中的位置
     */
    private int position;

    /**
     * 触发编辑的项在列表中的路径
     */
    private String imagePath;

    /**
     * 触发编辑对应的URL
     */
    private String url;

    /**
     * Fields start at their defaults: opt 0, which matches neither mode constant, position 0, and
     * null strings.
     */
    public PreviewResult() {

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public boolean isFromService() {
        return isFromService;
    }

    public void setFromService(boolean fromService) {
        isFromService = fromService;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Must follow writeToParcel's order exactly; reading position earlier would take the int from
     * imagePath's slot instead.
     */
    protected PreviewResult(Parcel in) {
        opt = in.readInt();
        // The boolean is carried as a byte, written as 1 or 0; any nonzero byte reads back as
        // true.
        isFromService = in.readByte() != 0;
        imagePath = in.readString();
        url = in.readString();
        position = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(opt);
        dest.writeByte((byte) (isFromService ? 1 : 0));
        dest.writeString(imagePath);
        dest.writeString(url);
        dest.writeInt(position);
    }

    @Override
    public String toString() {
        return "PreviewResult{" +
                "opt=" + opt +
                ", isFromService=" + isFromService +
                ", position=" + position +
                ", imagePath='" + imagePath + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public static final Creator<PreviewResult> CREATOR = new Creator<PreviewResult>() {
        @Override
        public PreviewResult createFromParcel(Parcel in) {
            return new PreviewResult(in);
        }

        @Override
        public PreviewResult[] newArray(int size) {
            return new PreviewResult[size];
        }
    };

}
