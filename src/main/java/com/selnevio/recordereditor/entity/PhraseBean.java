/*
 * Holds one phrase (an id, its text and a selection flag) and passes it between Android components
 * as a Parcelable.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class PhraseBean  implements Parcelable{
    private String phraseid;
    private String content;
    private boolean isSelected;

    /**
     * Gives each new phrase a random UUID with its dashes removed, a 32-character hexadecimal id;
     * the no-argument constructor instead leaves the id null until setPhraseid is called.
     */
    public PhraseBean(String content) {
        this.phraseid = UUID.randomUUID().toString().replaceAll("-","");
        this.content = content;
    }

    public PhraseBean() {
    }

    /**
     * Reads id, content and flag in the order writeToParcel writes them; the flag is one byte
     * where any non-zero value means selected.
     */
    protected PhraseBean(Parcel in) {
        phraseid = in.readString();
        content = in.readString();
        isSelected = in.readByte() != 0;
    }

    public String getPhraseid() {
        return phraseid;
    }

    public void setPhraseid(String phraseid) {
        this.phraseid = phraseid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public static final Creator<PhraseBean> CREATOR = new Creator<PhraseBean>() {
        @Override
        public PhraseBean createFromParcel(Parcel in) {
            return new PhraseBean(in);
        }

        @Override
        public PhraseBean[] newArray(int size) {
            return new PhraseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phraseid);
        dest.writeString(content);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
