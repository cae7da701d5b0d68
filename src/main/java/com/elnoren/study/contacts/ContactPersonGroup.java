/*
 * Collects contacts under one heading string and can sort them. compareTo orders groups so that
 * headings starting with 'A' to 'Z' come first. The type is a Parcelable that writes the heading
 * followed by the typed contact list, and reads them back in that order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 联系人组
 * <p>
 */
public class ContactPersonGroup implements Parcelable, Comparable {

    /**
     * 字母
     */
    private String headPinyin;
    /**
     * 联系人列表
     */
    private ArrayList<ContactPersonInfo> personList;

    public ContactPersonGroup(String headPinyin) {
        this.headPinyin = headPinyin;
        // The list starts empty, so addPersonInfo can be called straight after construction.
        personList = new ArrayList<>();
    }


    protected ContactPersonGroup(Parcel in) {
        headPinyin = in.readString();
        // Rebuilds each contact through ContactPersonInfo.CREATOR, matching the writeTypedList
        // call in writeToParcel.
        personList = in.createTypedArrayList(ContactPersonInfo.CREATOR);
    }

    public String getHeadPinyin() {
        return headPinyin;

    }

    public void setHeadPinyin(String headPinyin) {
        this.headPinyin = headPinyin;
    }

    public ArrayList<ContactPersonInfo> getPersonList() {
        return personList;
    }

    public void setPersonList(ArrayList<ContactPersonInfo> personList) {
        this.personList = personList;
    }

    public void addPersonInfo(ContactPersonInfo personInfo) {
        personList.add(personInfo);
    }

    public void sortPersonInfo() {
        // Sorting relies on ContactPersonInfo's own natural ordering.
        Collections.sort(personList);
    }

    /**
     * Groups headed by A to Z come before all others; two groups of the same kind compare by plain
     * string order. A group with an empty or null heading comes before all others, and two such
     * groups compare as equal.
     */
    @Override
    public int compareTo(Object another) {
        if (TextUtils.isEmpty(headPinyin)) {
            // A cast to ContactPersonGroup is applied to any argument, so comparing with another
            // type throws ClassCastException.
            return TextUtils.isEmpty(((ContactPersonGroup) another).headPinyin) ? 0 : -1;
        }
        ContactPersonGroup another1 = (ContactPersonGroup) another;
        if (TextUtils.isEmpty(another1.headPinyin)) {
            return 1;
        }
        boolean letter = isLetter(headPinyin);
        if (letter == isLetter(another1.headPinyin)) {
            return headPinyin.compareTo(another1.headPinyin);
        } else {
            // Example: for "#" against "A", '#' is code 35 and is not a letter, so the result is 1
            // and "#" sorts after "A".
            return letter ? -1 : 1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the UTF-16 code of the first character. An empty string throws, which is why
     * compareTo checks for empty headings before calling this.
     */
    public static int getCharCode(String s) {
        return s.charAt(0);
    }

    public static boolean isLetter(String s) {
        int charCode = getCharCode(s);
        // Codes 65 to 90 are exactly 'A' to 'Z'. A lowercase heading such as "a" (97) does not
        // count as a letter here.
        return charCode > 64 && charCode < 91;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headPinyin);
        // Writes the heading first and then the list, the same order the parcel constructor reads
        // them.
        dest.writeTypedList(personList);
    }

    public static final Creator<ContactPersonGroup> CREATOR = new Creator<ContactPersonGroup>() {
        @Override
        public ContactPersonGroup createFromParcel(Parcel in) {
            return new ContactPersonGroup(in);
        }

        @Override
        public ContactPersonGroup[] newArray(int size) {
            return new ContactPersonGroup[size];
        }
    };
}
