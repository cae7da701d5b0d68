/*
 * Parcelable holder for a list of RemindInfo entries. The list is written with writeTypedList and
 * rebuilt with createTypedArrayList through RemindInfo.CREATOR. The field starts as an empty
 * ArrayList, but the setter and the Parcel constructor can replace it.
 */
package com.elnoren.mobile.wifi.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.wifi.bean.RemindInfo;

import java.util.ArrayList;
import java.util.List;

public class WiFiReminder implements Parcelable{
    /**
     * Starting as an empty list means a newly built instance returns a non-null list from the
     * getter.
     */
    private List<RemindInfo> remindInfoList = new ArrayList<>();

    public WiFiReminder() {
    }

    protected WiFiReminder(Parcel in) {
        // If a null list was written, createTypedArrayList returns null here, so the field can be
        // null after unparcelling.
        remindInfoList = in.createTypedArrayList(RemindInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(remindInfoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WiFiReminder> CREATOR = new Creator<WiFiReminder>() {
        @Override
        public WiFiReminder createFromParcel(Parcel in) {
            return new WiFiReminder(in);
        }

        @Override
        public WiFiReminder[] newArray(int size) {
            return new WiFiReminder[size];
        }
    };

    public List<RemindInfo> getRemindInfoList() {
        // Returns the live list, not a copy, so changes made by the caller change this object.
        return remindInfoList;
    }

    public void setRemindInfoList(List<RemindInfo> remindInfoList) {
        this.remindInfoList = remindInfoList;
    }


}
