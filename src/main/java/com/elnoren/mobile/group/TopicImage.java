/*
 * One image attached to topic content: a URL and size, a second image URL with its own size, a
 * preview config, a position, a code, a local file path, and an upload-original flag. Instances
 * are built empty and filled by setters, or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.common.PreviewConfig;

public class TopicImage implements Parcelable {
    private String imgUrl;
    private int width;
    private int height;
    private String litimg;
    private int litHeight;
    private int litWidth;
    private PreviewConfig config;
    private int position;
    /**
     * Public, unlike the other fields, so it can be set directly as well as through setCode.
     */
    public String code;
    private String localPath;
    /**
     * Parcelled as a byte: true is written as 1, and any non-zero byte is read back as true.
     */
    private boolean isUploadOriginal;

    public TopicImage() {
    }

    /**
     * The write order is the wire format and must match the protected Parcel constructor exactly;
     * a field added to only one side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.litimg);
        dest.writeInt(this.litHeight);
        dest.writeInt(this.litWidth);
        // A null config is written as a null marker and is read back as null.
        dest.writeParcelable(this.config, flags);
        dest.writeInt(this.position);
        dest.writeString(this.code);
        dest.writeString(this.localPath);
        dest.writeByte(this.isUploadOriginal ? (byte) 1 : (byte) 0);
    }

    protected TopicImage(Parcel in) {
        this.imgUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.litimg = in.readString();
        this.litHeight = in.readInt();
        this.litWidth = in.readInt();
        // PreviewConfig's class loader lets readParcelable find the class named in the stream and
        // use its CREATOR.
        this.config = in.readParcelable(PreviewConfig.class.getClassLoader());
        this.position = in.readInt();
        this.code = in.readString();
        this.localPath = in.readString();
        this.isUploadOriginal = in.readByte() != 0;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isUploadOriginal() {
        return isUploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        isUploadOriginal = uploadOriginal;
    }

    public int describeContents() {
        return 0;
    }


    public static final Creator<TopicImage> CREATOR = new Creator<TopicImage>() {
        @Override
        public TopicImage createFromParcel(Parcel source) {
            return new TopicImage(source);
        }

        @Override
        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };
}
