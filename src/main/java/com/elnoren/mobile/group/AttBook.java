/*
 * Holds book details as strings plus an int type and a float size, and carries them across Android
 * components as a Parcel. The Parcel constructor and writeToParcel walk the same sixteen fields in
 * the same order. CREATOR rebuilds instances, and the no-argument constructor with setters builds
 * them in code.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class AttBook implements Parcelable {
    private String bookCoverUrl;
    private String bookTitle;
    private String bookContent;
    private String bookUrl;

    private String bookSSId, bookDXId;
    private int bookType;

    /**
     * bookType is an int and bookSize a float; their read and write calls must keep these exact
     * types and their seventh and eighth positions.
     */
    private float bookSize;
    private String bookISBN, bookAuthor, bookPublisher, bookPublishDate, bookSubject, bookDownUrl, bookDetailUrl, bookIntroduce;

    /**
     * Leaves every field null or zero until setters fill it.
     */
    public AttBook() {
    }

    /**
     * Must mirror writeToParcel field for field; one missing or extra read shifts every later
     * value into the wrong field.
     */
    protected AttBook(Parcel in) {
        bookCoverUrl = in.readString();
        bookTitle = in.readString();
        bookContent = in.readString();
        bookUrl = in.readString();
        bookSSId = in.readString();
        bookDXId = in.readString();
        bookType = in.readInt();
        bookSize = in.readFloat();
        bookISBN = in.readString();
        bookAuthor = in.readString();
        bookPublisher = in.readString();
        bookPublishDate = in.readString();
        bookSubject = in.readString();
        bookDownUrl = in.readString();
        bookDetailUrl = in.readString();
        bookIntroduce = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookCoverUrl);
        dest.writeString(bookTitle);
        dest.writeString(bookContent);
        dest.writeString(bookUrl);
        dest.writeString(bookSSId);
        dest.writeString(bookDXId);
        dest.writeInt(bookType);
        dest.writeFloat(bookSize);
        dest.writeString(bookISBN);
        dest.writeString(bookAuthor);
        dest.writeString(bookPublisher);
        dest.writeString(bookPublishDate);
        dest.writeString(bookSubject);
        dest.writeString(bookDownUrl);
        dest.writeString(bookDetailUrl);
        dest.writeString(bookIntroduce);
    }

    /**
     * Zero: no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static field that Android looks up by name to rebuild AttBook objects from a Parcel.
     */
    public static final Creator<AttBook> CREATOR = new Creator<AttBook>() {
        @Override
        public AttBook createFromParcel(Parcel in) {
            return new AttBook(in);
        }

        @Override
        public AttBook[] newArray(int size) {
            // Array of nulls for Parcel array reads to fill.
            return new AttBook[size];
        }
    };

    /**
     * The accessors follow a different order than the fields; only the Parcel methods depend on
     * order.
     */
    public String getBookSubject() {
        return bookSubject;
    }

    public void setBookSubject(String bookSubject) {
        this.bookSubject = bookSubject;
    }

    public String getBookDownUrl() {
        return bookDownUrl;
    }

    public void setBookDownUrl(String bookDownUrl) {
        this.bookDownUrl = bookDownUrl;
    }

    public String getBookDetailUrl() {
        return bookDetailUrl;
    }

    public void setBookDetailUrl(String bookDetailUrl) {
        this.bookDetailUrl = bookDetailUrl;
    }

    /**
     * Returns the stored reference, which is null unless it was set or unparceled from a non-null
     * value.
     */
    public String getBookIntroduce() {
        return bookIntroduce;
    }

    public void setBookIntroduce(String bookIntroduce) {
        this.bookIntroduce = bookIntroduce;
    }

    public String getBookDXId() {
        return bookDXId;
    }

    public void setBookDXId(String bookDXId) {
        this.bookDXId = bookDXId;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public float getBookSize() {
        return bookSize;
    }

    public void setBookSize(float bookSize) {
        this.bookSize = bookSize;
    }

    /**
     * The ISBN is kept as a string, so leading zeros and any hyphens stay as given.
     */
    public String getBookISBN() {
        return bookISBN;
    }

    public void setBookISBN(String bookISBN) {
        this.bookISBN = bookISBN;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookPublisher() {
        return bookPublisher;
    }

    public void setBookPublisher(String bookPublisher) {
        this.bookPublisher = bookPublisher;
    }

    /**
     * The publish date is a free string; no date parsing happens here.
     */
    public String getBookPublishDate() {
        return bookPublishDate;
    }

    public void setBookPublishDate(String bookPublishDate) {
        this.bookPublishDate = bookPublishDate;
    }

    public String getBookSSId() {
        return bookSSId;
    }

    public void setBookSSId(String bookSSId) {
        this.bookSSId = bookSSId;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookContent() {
        return bookContent;
    }

    public void setBookContent(String bookContent) {
        this.bookContent = bookContent;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }
}
