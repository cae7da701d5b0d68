/*
 * Carries one picture's data between screens, either by Java serialization or in an Android
 * Parcel. The parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * and CREATOR is what the platform calls to rebuild items and arrays. The rest are plain getters
 * and setters; nothing here checks or derives a value.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One picture of the picker and the editors: a local file (imagePath, its thumbnail, the time it
 * was taken) or one already on the server (imgUrl, fromServer), with whether the original is to
 * be uploaded uncompressed. selectType marks the picker's action cells (add, gallery, take photo)
 * that stand in the grid beside the pictures.
 */
public class ImageItem implements Parcelable, Serializable {

    /**
     * selectType below is stored as a plain int, and this class does not convert between it and
     * these constants.
     */
    public enum SELECT_TYPE {
        SELECT_TYPE_IMAGE, SELECT_TYPE_ADD, SELECT_TYPE_GALLERY, SELECT_TYPE_TAKE_PHOTO
    }

    private String imageId;
    private String thumbnailPath;
    private String imagePath;
    private String imgUrl;
    private String localPath;
    private boolean selected;
    private boolean uploadOriginal;
    private boolean fromServer;
    private long tokenTime;
    private int width;
    private int height;
    private String code;
    private int position;
    private int selectType;
    private PreviewConfig config;
    private PreviewResult result;

    public ImageItem() {
    }

    /**
     * Builds a grid action cell with only its kind set; every other field keeps its default of
     * null, false or 0.
     */
    public ImageItem(int selectType) {
        this.selectType = selectType;
    }

    /**
     * Must read in the same order and with the same types as writeToParcel. A field added to one
     * side but not the other shifts every later read and corrupts the rebuilt item.
     */
    protected ImageItem(Parcel in) {
        imageId = in.readString();
        thumbnailPath = in.readString();
        imagePath = in.readString();
        imgUrl = in.readString();
        localPath = in.readString();
        // Each boolean travels as one byte written as 1 or 0, and any nonzero byte reads back as
        // true.
        selected = in.readByte() != 0;
        uploadOriginal = in.readByte() != 0;
        fromServer = in.readByte() != 0;
        tokenTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        code = in.readString();
        position = in.readInt();
        selectType = in.readInt();
        // The nested objects are read with their own class loaders so the platform can find their
        // CREATOR. A null written by writeParcelable comes back as null.
        config = in.readParcelable(PreviewConfig.class.getClassLoader());
        result = in.readParcelable(PreviewResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
        dest.writeString(thumbnailPath);
        dest.writeString(imagePath);
        dest.writeString(imgUrl);
        dest.writeString(localPath);
        // Written as a byte because this API level of Parcel offers no direct boolean write for
        // single values; the constructor reads it back with readByte.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (uploadOriginal ? 1 : 0));
        dest.writeByte((byte) (fromServer ? 1 : 0));
        dest.writeLong(tokenTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(code);
        dest.writeInt(position);
        dest.writeInt(selectType);
        // flags are passed on so the nested objects are written under the same rules as this item.
        dest.writeParcelable(config, flags);
        dest.writeParcelable(result, flags);
    }

    @Override
    public int describeContents() {
        // 0 reports that the parcel holds no special contents such as file descriptors.
        return 0;
    }

    /**
     * The platform calls createFromParcel to rebuild one item and newArray to make typed arrays
     * when a list of items is unparcelled.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    /**
     * What the preview screen did with this picture (removed, replaced...), or null.
     */
    public PreviewResult getResult() {
        return result;
    }

    public void setResult(PreviewResult result) {
        this.result = result;
    }
}
