/*
 * Wraps one feed item that may hold a note, a topic, a circle and a subject, with type deciding
 * whether the item is read as a topic (1) or a note (2). getCreateId and getImageCount branch on
 * that type and on whether the matching object is set, and return empty defaults otherwise.
 * writeToParcel writes the four nested objects and then the four ints, and the protected
 * constructor reads them back in the same order for CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;

public class DynamicDataInfo implements Parcelable {
    private NoteInfo note;
    private Topic4Newest topic;
    private Group4Newest circle;
    private DynamicSubject data;

    // type  1:话题  2:笔记
    // 根据type字段来判断是 话题 还是 笔记
    private int type;

    // 推荐标识
    private int isRecom;

    //推荐内容标识
    private int recommend;

    // 是否是圈活动
    private int isActivity;

    public DynamicDataInfo() {

    }

    public NoteInfo getNote() {
        return note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public Topic4Newest getTopic() {
        return topic;
    }

    public void setTopic(Topic4Newest topic) {
        this.topic = topic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRecom() {
        return isRecom;
    }

    public void setIsRecom(int isRecom) {
        this.isRecom = isRecom;
    }

    public Group4Newest getCircle() {
        return circle;
    }

    public void setCircle(Group4Newest circle) {
        this.circle = circle;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public DynamicSubject getData() {
        return data;
    }

    public void setData(DynamicSubject data) {
        this.data = data;
    }

    public int getIsActivity() {
        return isActivity;
    }

    public void setIsActivity(int isActivity) {
        this.isActivity = isActivity;
    }

    /**
     * Returns the creator id of the object that type selects. For type 1, a topic whose creator id
     * is 42 gives "42" through string concatenation. Type 2 returns the note's value as it is. Any
     * other type, or a missing object, gives an empty string.
     */
    public String getCreateId(){
        if(type==1&&topic!=null) {
            return topic.getCreaterId()+"";
        }
        if(type==2&&note!=null) {
            return note.getCreaterId();
        }
        return "";
    }
    /**
     * Counts images for the selected object. Type 1 takes the size of the topic's content image
     * list and treats a null list as 0. Type 2 asks the note. Type 2 with a null note, or any
     * other type, gives 0.
     */
    public int getImageCount(){
        if(type==1&&topic!=null) {
            return topic.getContent_imgs()==null?0:topic.getContent_imgs().size();
        }
        if(type==2&&note!=null) {
            return note.getImageCount();
        }
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested objects go first, and any of them may be null; the ints follow. The constructor
        // below must mirror this order exactly.
        dest.writeParcelable(this.note, flags);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.data, flags);
        dest.writeInt(this.type);
        dest.writeInt(this.isRecom);
        dest.writeInt(this.recommend);
        dest.writeInt(this.isActivity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DynamicDataInfo(Parcel in) {
        this.note = in.readParcelable(NoteInfo.class.getClassLoader());
        this.topic = in.readParcelable(Topic4Newest.class.getClassLoader());
        this.circle = in.readParcelable(Group.class.getClassLoader());
        this.data = in.readParcelable(DynamicSubject.class.getClassLoader());
        this.type = in.readInt();
        this.isRecom = in.readInt();
        this.recommend = in.readInt();
        this.isActivity = in.readInt();
    }

    public static final Creator<DynamicDataInfo> CREATOR = new Creator<DynamicDataInfo>() {
        @Override
        public DynamicDataInfo createFromParcel(Parcel source) {
            return new DynamicDataInfo(source);
        }

        @Override
        public DynamicDataInfo[] newArray(int size) {
            return new DynamicDataInfo[size];
        }
    };
}
