/*
 * Holds the fields of a course chapter card and carries them between Android components as a
 * Parcelable. Plain getters and setters fill and read each field. writeToParcel flattens the
 * fields in a fixed order, and the protected Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The ForwardSetting is nested as its own parcelable, so its
 * CourseList and ForwardCourse entries travel inside the same parcel.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course chapter card attached to a message (attachment type 17): the forwarded course setting and the chapter shown.
 */
public class AttCourse implements Parcelable {

    private String knowledgeId;
    private String knowledgeLabel;
    private String knowledgeLogo;
    private String knowledgeUrl;
    private String knowledgeContent;
    private String courseName;
    private String cardId;
    /**
     * comeFrom is a plain int, so a card whose comeFrom was never set reads 0, both when new and
     * after a parcel round trip.
     */
    private int comeFrom;
    /**
     * The nested setting may be null: writeParcelable records a null marker and readParcelable
     * gives null back, so a card without one survives the trip.
     */
    private ForwardSetting forwardCourse;

    public AttCourse() {
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgeLabel() {
        return knowledgeLabel;
    }

    public void setKnowledgeLabel(String knowledgeLabel) {
        this.knowledgeLabel = knowledgeLabel;
    }

    public String getKnowledgeLogo() {
        return knowledgeLogo;
    }

    public void setKnowledgeLogo(String knowledgeLogo) {
        this.knowledgeLogo = knowledgeLogo;
    }

    public String getKnowledgeUrl() {
        return knowledgeUrl;
    }

    public void setKnowledgeUrl(String knowledgeUrl) {
        this.knowledgeUrl = knowledgeUrl;
    }

    public String getKnowledgeContent() {
        return knowledgeContent;
    }

    public void setKnowledgeContent(String knowledgeContent) {
        this.knowledgeContent = knowledgeContent;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public ForwardSetting getforwardCourse() {
        return forwardCourse;
    }

    public void setforwardCourse(ForwardSetting forwardCourse) {
        this.forwardCourse = forwardCourse;
    }

    /**
     * Reads must mirror writeToParcel exactly: seven strings, then the int, then the nested
     * setting. Adding, dropping or moving a field in only one of the two methods shifts every
     * later read and garbles the card.
     */
    protected AttCourse(Parcel in) {
        knowledgeId = in.readString();
        knowledgeLabel = in.readString();
        knowledgeLogo = in.readString();
        knowledgeUrl = in.readString();
        knowledgeContent = in.readString();
        courseName = in.readString();
        cardId = in.readString();
        comeFrom = in.readInt();
        // The ForwardSetting class loader lets the reading side find the nested type's CREATOR
        // when the parcel is rebuilt in another component.
        forwardCourse = in.readParcelable(ForwardSetting.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(knowledgeId);
        dest.writeString(knowledgeLabel);
        dest.writeString(knowledgeLogo);
        dest.writeString(knowledgeUrl);
        dest.writeString(knowledgeContent);
        dest.writeString(courseName);
        dest.writeString(cardId);
        dest.writeInt(comeFrom);
        dest.writeParcelable(forwardCourse, flags);
    }

    /**
     * Android looks up this public static field by name to rebuild an AttCourse from a parcel;
     * newArray only makes an empty array of the asked size.
     */
    public static final Creator<AttCourse> CREATOR = new Creator<AttCourse>() {
        @Override
        public AttCourse createFromParcel(Parcel in) {
            return new AttCourse(in);
        }

        @Override
        public AttCourse[] newArray(int size) {
            return new AttCourse[size];
        }
    };
}
