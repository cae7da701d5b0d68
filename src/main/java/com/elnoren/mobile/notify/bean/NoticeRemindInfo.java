/*
 * Holds reminder settings for a notice: one int per channel (SMS, email, voice and app) and one
 * long time value per channel. It is passed between Android components as a Parcelable. The public
 * no-argument constructor creates an all-zero instance for the setters to fill. CREATOR and the
 * Parcel constructor rebuild an instance from a Parcel. writeToParcel writes the four ints first
 * and then the four longs, and the constructor must read them in the same order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeRemindInfo implements Parcelable {
    /**
     * These four fields are plain ints, not booleans, so any value set is kept and sent as is; a
     * new instance starts with all of them at 0.
     */
    private int send_msg_sms;
    private int send_msg_email;
    private int send_msg_voice;
    private int send_msg_app;
    /**
     * Channel times are long values that stay 0 until set; the code gives them no unit and never
     * compares them with each other.
     */
    private long send_msg_time;
    private long send_email_time;
    private long send_voice_time;
    private long send_app_time;

    public NoticeRemindInfo() {

    }

    /**
     * 是否发送短信
     */
    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public void setSend_msg_sms(int send_msg_sms) {
        this.send_msg_sms = send_msg_sms;
    }

    /**
     * 是否发送邮件
     */
    public int getSend_msg_email() {
        return send_msg_email;
    }

    public void setSend_msg_email(int send_msg_email) {
        this.send_msg_email = send_msg_email;
    }

    /**
     * 是否发送语音
     */
    public int getSend_msg_voice() {
        return send_msg_voice;
    }

    public void setSend_msg_voice(int send_msg_voice) {
        this.send_msg_voice = send_msg_voice;
    }

    /**
     * 是否发送app
     */
    public int getSend_msg_app() {
        return send_msg_app;
    }

    public void setSend_msg_app(int send_msg_app) {
        this.send_msg_app = send_msg_app;
    }

    /**
     * 发送短信时间
     */
    public long getSend_msg_time() {
        return send_msg_time;
    }

    public void setSend_msg_time(long send_msg_time) {
        this.send_msg_time = send_msg_time;
    }

    /**
     * 发送邮件时间
     */
    public long getSend_email_time() {
        return send_email_time;
    }

    public void setSend_email_time(long send_email_time) {
        this.send_email_time = send_email_time;
    }

    /**
     * 发送语音时间
     */
    public long getSend_voice_time() {
        return send_voice_time;
    }

    public void setSend_voice_time(long send_voice_time) {
        this.send_voice_time = send_voice_time;
    }

    /**
     * 发送app时间
     */
    public long getSend_app_time() {
        return send_app_time;
    }

    public void setSend_app_time(long send_app_time) {
        this.send_app_time = send_app_time;
    }

    public static final Creator<NoticeRemindInfo> CREATOR = new Creator<NoticeRemindInfo>() {
        @Override
        public NoticeRemindInfo createFromParcel(Parcel source) {
            return new NoticeRemindInfo(source);
        }

        @Override
        public NoticeRemindInfo[] newArray(int size) {
            return new NoticeRemindInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints go in the order sms, email, voice, app, then the msg, email, voice and app
        // times. The Parcel constructor below reads the same eight values in the same order and
        // with the same types.
        dest.writeInt(this.send_msg_sms);
        dest.writeInt(this.send_msg_email);
        dest.writeInt(this.send_msg_voice);
        dest.writeInt(this.send_msg_app);
        dest.writeLong(this.send_msg_time);
        dest.writeLong(this.send_email_time);
        dest.writeLong(this.send_voice_time);
        dest.writeLong(this.send_app_time);
    }

    protected NoticeRemindInfo(Parcel in) {
        this.send_msg_sms = in.readInt();
        this.send_msg_email = in.readInt();
        this.send_msg_voice = in.readInt();
        this.send_msg_app = in.readInt();
        this.send_msg_time = in.readLong();
        this.send_email_time = in.readLong();
        this.send_voice_time = in.readLong();
        this.send_app_time = in.readLong();
    }
}
