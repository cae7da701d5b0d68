/*
 * Carries camera settings between Android components through a Parcel: photo and video folders, a
 * maximum image count, a duration, a status value, a message, a cptureType value, the video
 * compression flag and optional crop settings. A nested Builder assembles an instance through the
 * public setters. Other nested classes hold the crop settings, one default constant and three
 * result constants.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 封装相机所需的配置参数
 */
public class JCameraConfig implements Parcelable {
    /**
     * A fixed key whose text equals the simple class name.
     */
    public final static String TAG_CONFIG = "JCameraConfig";

    private String imageHome;    // 拍摄照片存储的目录
    private String videoHome;     // 拍摄小视频存储的目录
    private int maxImage;        // 可拍摄的最大图片数量
    private int duration;       // 可拍摄的时长
    private int status;
    private String singleOptMessage;
    private int cptureType;
    private boolean videoNeedCompress; // 录制的视频是否需要压缩
    private CutImageConfig cutImageConfig;    // 裁剪图片的配置

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the field declarations: videoNeedCompress comes right after
        // status and before singleOptMessage. The parcel constructor reads in exactly this order,
        // so the two must change together.
        dest.writeString(this.imageHome);
        dest.writeString(this.videoHome);
        dest.writeInt(this.maxImage);
        dest.writeInt(this.duration);
        dest.writeInt(this.status);
        dest.writeByte(this.videoNeedCompress ? (byte) 1 : (byte) 0);
        dest.writeString(this.singleOptMessage);
        dest.writeInt(this.cptureType);
        // A null cutImageConfig is written as a null entry and reads back as null.
        dest.writeParcelable(this.cutImageConfig, flags);
    }

    public JCameraConfig() {
    }

    protected JCameraConfig(Parcel in) {
        this.imageHome = in.readString();
        this.videoHome = in.readString();
        this.maxImage = in.readInt();
        this.duration = in.readInt();
        this.status = in.readInt();
        this.videoNeedCompress = in.readByte() != 0;
        this.singleOptMessage = in.readString();
        this.cptureType = in.readInt();
        // Reads the nested crop settings with CutImageConfig's class loader so its CREATOR can be
        // found.
        this.cutImageConfig = in.readParcelable(CutImageConfig.class.getClassLoader());
    }

    public static final Creator<JCameraConfig> CREATOR = new Creator<JCameraConfig>() {
        @Override
        public JCameraConfig createFromParcel(Parcel source) {
            return new JCameraConfig(source);
        }

        @Override
        public JCameraConfig[] newArray(int size) {
            return new JCameraConfig[size];
        }
    };

    public boolean isVideoNeedCompress() {
        return videoNeedCompress;
    }

    public void setVideoNeedCompress(boolean videoNeedCompress) {
        this.videoNeedCompress = videoNeedCompress;
    }

    public CutImageConfig getCutImageConfig() {
        return cutImageConfig;
    }

    public void setCutImageConfig(CutImageConfig cutImageConfig) {
        this.cutImageConfig = cutImageConfig;
    }

    public int getCptureType() {
        return cptureType;
    }

    public void setCptureType(int cptureType) {
        this.cptureType = cptureType;
    }

    public String getImageHome() {
        return imageHome;
    }

    public void setImageHome(String imageHome) {
        this.imageHome = imageHome;
    }

    public String getVideoHome() {
        return videoHome;
    }

    public void setVideoHome(String videoHome) {
        this.videoHome = videoHome;
    }

    public int getMaxImage() {
        return maxImage;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSingleOptMessage() {
        return singleOptMessage;
    }

    public void setSingleOptMessage(String singleOptMessage) {
        this.singleOptMessage = singleOptMessage;
    }


    /**
     * Collects values through chained with-methods, each of which returns this. Fields that are
     * never set keep Java defaults, so new Builder().build() gives null folders and message, zero
     * counts, false compression and no crop settings.
     */
    public static class Builder {
        private String imageHome;    // 拍摄照片存储的目录
        private String videoHome;     // 拍摄小视频存储的目录
        private int maxImage;        // 可拍摄的最大图片数量
        private int duration;       // 可拍摄的时长
        private int status;
        private String singleOptMessage;
        private boolean videoNeedCompress; // 录制的视频是否需要压缩
        private int cptureType;
        private CutImageConfig cutImageConfig;

        public Builder withImageHome(String imageHome) {
            this.imageHome = imageHome;
            return this;
        }

        public Builder withVideoHome(String videoHome) {
            this.videoHome = videoHome;
            return this;
        }

        public Builder withMaxImage(int maxImage) {
            this.maxImage = maxImage;
            return this;
        }

        public Builder withDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder withStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder withSingleOptMessage(String singleOptMessage) {
            this.singleOptMessage = singleOptMessage;
            return this;
        }

        public Builder withVideoNeedCompress(boolean videoNeedCompress) {
            this.videoNeedCompress = videoNeedCompress;
            return this;
        }

        public Builder withCptureType(int cptureType) {
            this.cptureType = cptureType;
            return this;
        }

        public Builder withCutImageConfig(CutImageConfig cutImageConfig) {
            this.cutImageConfig = cutImageConfig;
            return this;
        }

        /**
         * Creates a new JCameraConfig on every call, so one Builder can produce several configs.
         * Any CutImageConfig is handed over by reference, so configs built from the same Builder
         * share that one object.
         */
        public JCameraConfig build() {
            JCameraConfig config = new JCameraConfig();
            config.setImageHome(this.imageHome);
            config.setVideoHome(this.videoHome);
            config.setMaxImage(this.maxImage);
            config.setDuration(this.duration);
            config.setStatus(this.status);
            config.setSingleOptMessage(this.singleOptMessage);
            config.setVideoNeedCompress(this.videoNeedCompress);
            config.setCptureType(this.cptureType);
            config.setCutImageConfig(this.cutImageConfig);
            return config;
        }
    }

    /**
     * 默认值
     */
    public static class DefaultValues {
        public static final int DEFAULT_MODE = 1;
    }

    /**
     * select图片如果需要裁剪,则使用本配置
     */
    public static class CutImageConfig implements Parcelable {
        /**
         * Public mutable fields with defaults of a 5 to 3 aspect and 1024 for maxPx. An object
         * made with new keeps these until they are changed; the parcel constructor replaces all
         * three with the parcelled values.
         */
        public int aspectX = 5;//宽裁剪的权值
        public int aspectY = 3;//高裁剪的权值
        public int maxPx = 1024;//裁剪的图片像素

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes aspectX, aspectY and maxPx in that order, matching the parcel constructor.
            dest.writeInt(this.aspectX);
            dest.writeInt(this.aspectY);
            dest.writeInt(this.maxPx);
        }

        public CutImageConfig() {
        }

        protected CutImageConfig(Parcel in) {
            this.aspectX = in.readInt();
            this.aspectY = in.readInt();
            this.maxPx = in.readInt();
        }

        public static final Creator<CutImageConfig> CREATOR = new Creator<CutImageConfig>() {
            @Override
            public CutImageConfig createFromParcel(Parcel source) {
                return new CutImageConfig(source);
            }

            @Override
            public CutImageConfig[] newArray(int size) {
                return new CutImageConfig[size];
            }
        };
    }

    public static class ResultCodes {
        public final static int RESULT_IMAGE = 0x101;
        public final static int RESULT_VIDEO = 0x102;
        public final static int RESULT_CROP = 0x103;
    }
}
