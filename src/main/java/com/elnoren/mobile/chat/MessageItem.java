/*
 * One row of a message list, made Parcelable so it can travel in Intents and Bundles. Identity
 * rests on id alone: equals and hashCode both use it, with 0 standing for an item that has no id.
 * getSubtitleStr flattens the subtitle list into one display string.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class MessageItem implements Parcelable {
    private int id;
    private String title;
    private String logo;
    private long time;
    private List<String> subtitle;
    private String deleteUrl;
    private int isRead;
    private int desType;
    private String desUrl;

    public MessageItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(List<String> subtitle) {
        this.subtitle = subtitle;
    }

    public String getDeleteUrl() {
        return deleteUrl;
    }

    public void setDeleteUrl(String deleteUrl) {
        this.deleteUrl = deleteUrl;
    }

    /**
     * Joins non-empty entries with four spaces, so ["a", "", "b"] gives "a    b"; a null or empty
     * list gives null, while a list holding only empty strings gives "".
     */
    public String getSubtitleStr() {
        if(subtitle != null && !subtitle.isEmpty()) {
            String subTitleStr = "";
            for(int i = 0; i < subtitle.size(); i++) {
                String s = subtitle.get(i);
                if(!TextUtils.isEmpty(s)) {
                    if (subTitleStr.length() != 0) {
                        subTitleStr += "    ";
                    }
                    subTitleStr += s;
                }
            }
            return subTitleStr;
        }
        return null;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getDesType() {
        return desType;
    }

    public void setDesType(int desType) {
        this.desType = desType;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public void setDesUrl(String desUrl) {
        this.desUrl = desUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageItem that = (MessageItem) o;

        // An id of 0 never equals another object, so unsaved items with no id are not treated as
        // duplicates; only the same reference matches.
        if(id == 0)
            return false;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal items share an id and so share a hash.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor field by field; a new
     * field has to go in at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.logo);
        dest.writeLong(this.time);
        dest.writeStringList(this.subtitle);
        dest.writeInt(this.isRead);
        dest.writeInt(this.desType);
        dest.writeString(this.desUrl);
        dest.writeString(this.deleteUrl);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; the subtitle comes back as a new
     * ArrayList.
     */
    protected MessageItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.logo = in.readString();
        this.time = in.readLong();
        this.subtitle = in.createStringArrayList();
        this.isRead = in.readInt();
        this.desType = in.readInt();
        this.desUrl = in.readString();
        this.deleteUrl = in.readString();
    }

    public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel source) {
            return new MessageItem(source);
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };
}
