/*
 * Holds one attachment of a notice: a type code plus at most one payload each for a topic, a note,
 * a notice or a live session. Instances are built from JSON, where each nested object is parsed
 * with Gson into its payload class, or rebuilt from a Parcel. The parcel writer and the parcel
 * constructor must keep the same field order, since values are read back by position.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.AttNote;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 通知附件
*/
@NBSInstrumented
public class Attachment implements Parcelable {
    /**
     * 研讨
     */
    public static final int TYPE_TOPIC = 1;
    /**
     * 笔记
     */
    public static final int TYPE_NOTE = 2;
    /**
     * 公告
     */
    public static final int TYPE_NOTICE = 8;
    /**
     * 直播
     */
    public static final int TYPE_LIVE = 0x42;

    /*附件类型*/
    private int attachmentType;
    /*研讨*/
    private AttTopic att_topic;
    /*笔记*/
    private AttNote att_note;
    /*公告*/
    private NoticeInfo att_notice;
    /*直播*/
    private LiveParams att_live;

    public Attachment() {
    }

    /**
     * Parses the string first; if it is not valid JSON the error is printed and null is returned
     * instead of an Attachment.
     */
    public static Attachment getAttachmentFromJson(String jsonStr){
        Attachment att=null;
        try {
            JSONObject jsonObject= NBSJSONObjectInstrumentation.init(jsonStr);
            att =getAttachmentFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return att;
    }
    /**
     * Any failure while filling the object is printed and swallowed, so the caller may get a
     * partly filled Attachment; a null jsonObject gives an empty one with type 0.
     */
    public static Attachment getAttachmentFromJson(JSONObject jsonObject){
        Attachment att=null;
        try {
            att=new Attachment();
            // optInt yields 0 when the key is missing or not a number.
            att.setAttachmentType(jsonObject.optInt("attachmentType"));
            // A "description" key marks a live attachment and overrides any attachmentType read
            // above, so {"attachmentType":2,"description":{}} ends up with type 0x42.
            if(jsonObject.has("description")){
                att.setAttachmentType(0x42);
            }
            // One Gson instance serves all four payloads; each nested JSONObject is turned back
            // into a string and parsed into its class, and an absent or non-object key leaves that
            // payload null.
            Gson gson = new Gson();
            JSONObject topicjson=jsonObject.optJSONObject("att_topic");
            if(null!=topicjson){
                att.setAtt_topic(NBSGsonInstrumentation.fromJson(gson, NBSJSONObjectInstrumentation.toString(topicjson), AttTopic.class));
            }
            JSONObject notejson=jsonObject.optJSONObject("att_note");
            if(null!=notejson){
                att.setAtt_note(NBSGsonInstrumentation.fromJson(gson, NBSJSONObjectInstrumentation.toString(notejson), AttNote.class));
            }
            JSONObject noticejson=jsonObject.optJSONObject("att_notice");
            if(null!=noticejson){
                att.setAtt_notice(NBSGsonInstrumentation.fromJson(gson, NBSJSONObjectInstrumentation.toString(noticejson), NoticeInfo.class));
            }
            JSONObject livejson=jsonObject.optJSONObject("description");
            if(null!=livejson){
                att.setAtt_live(NBSGsonInstrumentation.fromJson(gson, NBSJSONObjectInstrumentation.toString(livejson), LiveParams.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return att;
    }
    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }
    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }
    public NoticeInfo getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(NoticeInfo att_notice) {
        this.att_notice = att_notice;
    }
    public LiveParams getAtt_live() {
        return att_live;
    }

    public void setAtt_live(LiveParams att_live) {
        this.att_live = att_live;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Payloads are written with writeParcelable, so null ones are stored as null and read back
        // as null.
        dest.writeInt(this.attachmentType);
        dest.writeParcelable(this.att_topic, flags);
        dest.writeParcelable(this.att_note, flags);
        dest.writeParcelable(this.att_notice, flags);
        dest.writeParcelable(this.att_live, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; each payload uses its own class
     * loader so its Parcelable type can be found.
     */
    protected Attachment(Parcel in) {
        this.attachmentType = in.readInt();
        this.att_topic = in.readParcelable(AttTopic.class.getClassLoader());
        this.att_note = in.readParcelable(AttNote.class.getClassLoader());
        this.att_notice = in.readParcelable(NoticeInfo.class.getClassLoader());
        this.att_live = in.readParcelable(LiveParams.class.getClassLoader());
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
