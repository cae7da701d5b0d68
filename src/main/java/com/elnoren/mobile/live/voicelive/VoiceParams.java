/*
 * Parcelable bundle of voice-live parameters: nine strings and one int, written and read in a
 * fixed order. funConfig is kept as a raw JSON string and parsed on demand by getFunConfigs into
 * the nested FunConfig, which is Parcelable in its own right. The string and int constants define
 * start/stop flags and three type codes, but none of them is read anywhere in this class.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.common.GsonUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 语音直播实体类
 */
@NBSInstrumented
public class VoiceParams implements Parcelable {

    public static final String START_VOICE_LIVE = "1";
    public static final String STOP_VOICE_LIVE = "0";

    public static final int VOICE_STREAM_TYPE = 1;//直播

    public static final int VOICE_PLAY_TYPE = 2;//点播

    public static final int VOICE_REPLAY_TYPE = 3;//回放

    /**
     * Raw JSON text, parsed each time getFunConfigs is called.
     */
    private String funConfig;//直播功能配置

    private String puid;

    private String liveId;

    private String pushUrl;

    private String status;

    private String streamName;

    private String vdoid;

    private String mp4Url;

    /**
     * A plain int field, so it defaults to 0, which matches none of the three type constants.
     */
    private int audioLiveType;

    private String playUrl;

    public String getFunConfig() {
        return funConfig;
    }

    public void setFunConfig(String funConfig) {
        this.funConfig = funConfig;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public void setAudioLiveType(int audioLiveType) {
        this.audioLiveType = audioLiveType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public VoiceParams() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly. audioLiveType is the single
        // int, in ninth place; moving any field shifts every value read after it.
        dest.writeString(funConfig);
        dest.writeString(puid);
        dest.writeString(liveId);
        dest.writeString(pushUrl);
        dest.writeString(status);
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(mp4Url);
        dest.writeInt(audioLiveType);
        dest.writeString(playUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. A mismatch would silently place
     * values in the wrong fields or misread the int.
     */
    protected VoiceParams(Parcel in) {
        funConfig = in.readString();
        puid = in.readString();
        liveId = in.readString();
        pushUrl = in.readString();
        status = in.readString();
        streamName = in.readString();
        vdoid = in.readString();
        mp4Url = in.readString();
        audioLiveType = in.readInt();
        playUrl = in.readString();
    }

    public static final Creator<VoiceParams> CREATOR = new Creator<VoiceParams>() {
        @Override
        public VoiceParams createFromParcel(Parcel in) {
            return new VoiceParams(in);
        }

        @Override
        public VoiceParams[] newArray(int size) {
            return new VoiceParams[size];
        }
    };

    /**
     * Returns null when StringUtils.isEmpty reports funConfig empty. Otherwise it parses a new
     * FunConfig on every call, so edits to the returned object never change funConfig. Malformed
     * JSON is not caught here.
     */
    public FunConfig getFunConfigs() {
        if (StringUtils.isEmpty(funConfig)) {
            return null;
        }
        Gson gson = GsonUtils.getGson();
        // Because gson is declared as Gson, a non-null instance takes the instrumentation
        // wrapper's fromJson path, which parses funConfig into a FunConfig.
        return (!(gson instanceof Gson) ? gson.fromJson(funConfig, FunConfig.class)
                : NBSGsonInstrumentation.fromJson(gson, funConfig, FunConfig.class));
    }

    /**
     * Target of the JSON parsing in getFunConfigs. Gson fills the fields by matching JSON keys to
     * the field names funTag, iclassuid, courseId and classId. Fields missing from the JSON keep
     * their defaults: 0 for funTag and null for the strings.
     */
    public static class FunConfig implements Parcelable {


        /**
         * 直播功能配置
         */
        private int funTag;

        /**
         * 直播可允许的uid列表
         */
        private String iclassuid;


        /**
         * 课程id
         */
        private String courseId;

        /**
         * 班级id
         */
        private String classId;

        public int getFunTag() {
            return funTag;
        }

        public void setFunTag(int funTag) {
            this.funTag = funTag;
        }

        public String getIclassuid() {
            return iclassuid;
        }

        public void setIclassuid(String iclassuid) {
            this.iclassuid = iclassuid;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public FunConfig() {
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The int comes first and the three strings follow. The Parcel constructor below must
            // read them in the same order.
            dest.writeInt(funTag);
            dest.writeString(iclassuid);
            dest.writeString(courseId);
            dest.writeString(classId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected FunConfig(Parcel in) {
            funTag = in.readInt();
            iclassuid = in.readString();
            courseId = in.readString();
            classId = in.readString();
        }

        public static final Creator<FunConfig> CREATOR = new Creator<FunConfig>() {
            @Override
            public FunConfig createFromParcel(Parcel in) {
                return new FunConfig(in);
            }

            @Override
            public FunConfig[] newArray(int size) {
                return new FunConfig[size];
            }
        };
    }
}
