/*
 * Parcelable record of an item's name and id plus a Card holding a list of CardList entries, each
 * with an order, id and description. The fields have getters only. The Card is carried through the
 * parcel by Java serialization rather than as a Parcelable.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class EditorDataInfo implements Parcelable {

    private Card card;
    private String name;
    private String id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Card getCard() {
        return card;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The card goes through writeSerializable, so the reading constructor must cast
        // readSerializable back to Card. The order card, name, id must match on both sides.
        dest.writeSerializable(this.card);
        dest.writeString(this.name);
        dest.writeString(this.id);
    }

    public EditorDataInfo() {
    }

    protected EditorDataInfo(Parcel in) {
        this.card = (Card) in.readSerializable();
        this.name = in.readString();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<EditorDataInfo> CREATOR = new Parcelable.Creator<EditorDataInfo>() {
        @Override
        public EditorDataInfo createFromParcel(Parcel source) {
            return new EditorDataInfo(source);
        }

        @Override
        public EditorDataInfo[] newArray(int size) {
            return new EditorDataInfo[size];
        }
    };

    /**
     * Card only wraps the entry list; getData returns the stored list itself, which is null when
     * no list has been set.
     */
    public class Card implements Serializable {
        private List<CardList> data;

        public List<CardList> getData() {
            return data;
        }
    }

    /**
     * Each entry keeps its ordering value as a String, so any sorting by it compares text, not
     * numbers.
     */
    public class CardList implements Serializable {

        private String cardorder;
        private String id;
        private String description;

        public String getCardorder() {
            return cardorder;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }
    }
}
