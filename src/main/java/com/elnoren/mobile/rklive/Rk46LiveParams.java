/*
 * Carries a live session's details between Android components as a Parcelable, with every field
 * held as a string. The class has no setters, so the Parcel constructor is the only code here that
 * assigns fields, and a default-constructed instance has all 26 fields null. The Parcel
 * constructor and writeToParcel handle the fields in one fixed order that both must keep. getTag
 * combines the course and chapter ids into one key.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播传递参数实体类
 */

public class Rk46LiveParams implements Parcelable {


    private String thema_url;

    private String stop_time;

    private String anchor_name;

    private String is_open;

    private String created;

    private String anchor_pwd;

    private String poster_url;

    private String pull_rtmp;

    private String roomid;

    private String duration;

    private String anchor_url;

    private String start_time;


    private String recordfile_url;

    private String live_source;

    private String pull_hls;

    private String sub_roomid;

    private String anchor_desc;

    private String viewer_url;

    private String topic;

    private String state;

    private String playback_url;

    private String m3u8_record_url;

    private String room_type;

    private String courseId;

    private String chapterId;

    /**
     * 离线地址
     */
    private String offlineUrl;


    /**
     * Leaves every field null.
     */
    public Rk46LiveParams() {

    }


    public String getThema_url() {
        return thema_url;
    }

    public String getStop_time() {
        return stop_time;
    }

    public String getAnchor_name() {
        return anchor_name;
    }

    public String getIs_open() {
        return is_open;
    }

    public String getCreated() {
        return created;
    }

    public String getAnchor_pwd() {
        return anchor_pwd;
    }

    public String getPoster_url() {
        return poster_url;
    }

    public String getPull_rtmp() {
        return pull_rtmp;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getDuration() {
        return duration;
    }

    public String getAnchor_url() {
        return anchor_url;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getRecordfile_url() {
        return recordfile_url;
    }

    public String getLive_source() {
        return live_source;
    }

    public String getPull_hls() {
        return pull_hls;
    }

    public String getSub_roomid() {
        return sub_roomid;
    }

    public String getAnchor_desc() {
        return anchor_desc;
    }

    public String getViewer_url() {
        return viewer_url;
    }


    public String getTopic() {
        return topic;
    }

    public String getState() {
        return state;
    }


    public String getPlayback_url() {
        return playback_url;
    }

    public String getM3u8_record_url() {
        return m3u8_record_url;
    }

    public String getRoom_type() {
        return room_type;
    }


    public String getCourseId() {
        return courseId;
    }


    public String getChapterId() {
        return chapterId;
    }


    /**
     * Parcel strings carry no names, so fields are read in exactly the order writeToParcel writes
     * them; a new field must go at the same position in both methods or every later field is
     * shifted.
     */
    public Rk46LiveParams(Parcel in) {
        thema_url = in.readString();
        stop_time = in.readString();
        anchor_name = in.readString();
        is_open = in.readString();
        created = in.readString();
        anchor_pwd = in.readString();
        poster_url = in.readString();
        pull_rtmp = in.readString();
        roomid = in.readString();
        duration = in.readString();
        anchor_url = in.readString();
        start_time = in.readString();
        recordfile_url = in.readString();
        live_source = in.readString();
        pull_hls = in.readString();
        sub_roomid = in.readString();
        anchor_desc = in.readString();
        viewer_url = in.readString();
        topic = in.readString();
        state = in.readString();
        playback_url = in.readString();
        m3u8_record_url = in.readString();
        room_type = in.readString();
        courseId = in.readString();
        chapterId = in.readString();
        offlineUrl = in.readString();
    }


    /**
     * Writes the 26 fields in the order the Parcel constructor reads them back; null strings are
     * written and restored as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thema_url);
        dest.writeString(stop_time);
        dest.writeString(anchor_name);
        dest.writeString(is_open);
        dest.writeString(created);
        dest.writeString(anchor_pwd);
        dest.writeString(poster_url);
        dest.writeString(pull_rtmp);
        dest.writeString(roomid);
        dest.writeString(duration);
        dest.writeString(anchor_url);
        dest.writeString(start_time);
        dest.writeString(recordfile_url);
        dest.writeString(live_source);
        dest.writeString(pull_hls);
        dest.writeString(sub_roomid);
        dest.writeString(anchor_desc);
        dest.writeString(viewer_url);
        dest.writeString(topic);
        dest.writeString(state);
        dest.writeString(playback_url);
        dest.writeString(m3u8_record_url);
        dest.writeString(room_type);
        dest.writeString(courseId);
        dest.writeString(chapterId);
        dest.writeString(offlineUrl);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android finds this static field by the name CREATOR to rebuild instances; newArray supplies
     * typed arrays for parcelled arrays.
     */
    public static final Creator<Rk46LiveParams> CREATOR = new Creator<Rk46LiveParams>() {
        @Override
        public Rk46LiveParams createFromParcel(Parcel in) {
            return new Rk46LiveParams(in);
        }

        @Override
        public Rk46LiveParams[] newArray(int size) {
            return new Rk46LiveParams[size];
        }
    };


    public String getOfflineUrl() {
        return offlineUrl;
    }

    /**
     * Plain string concatenation, so a null id appears as "null". For example, courseId "12" and
     * chapterId "7" give "12_7", and a null courseId gives "null_7".
     */
    public String getTag() {

        return courseId + "_" + chapterId;
    }


}
