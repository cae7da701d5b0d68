/*
 * Holds one alert payload, made of a display block, a data block and an int type, and flattens it
 * into an Android Parcel so it can be carried in Intents or Bundles. writeToParcel and the Parcel
 * constructor must use the same field order, and Android calls CREATOR to rebuild instances.
 */
package com.elnoren.mobile.push.po;

import android.os.Parcel;
import android.os.Parcelable;

public class AppAlert implements Parcelable {

    private AppAlertInfo alert;
    private AppAlertData data;
    private int type;

    public AppAlertInfo getAlert() {
        return alert;
    }

    public void setAlert(AppAlertInfo alert) {
        this.alert = alert;
    }

    public AppAlertData getData() {
        return data;
    }

    public void setData(AppAlertData data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each nested object's class, so readParcelable can rebuild it
        // with the matching class loader. A null field round-trips as null.
        dest.writeParcelable(this.alert, flags);
        dest.writeParcelable(this.data, flags);
        dest.writeInt(this.type);
    }

    public AppAlert() {
    }

    protected AppAlert(Parcel in) {
        // Reads must follow the write order of alert, data, then type.
        this.alert = in.readParcelable(AppAlertInfo.class.getClassLoader());
        this.data = in.readParcelable(AppAlertData.class.getClassLoader());
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<AppAlert> CREATOR = new Parcelable.Creator<AppAlert>() {
        @Override
        public AppAlert createFromParcel(Parcel source) {
            return new AppAlert(source);
        }

        @Override
        public AppAlert[] newArray(int size) {
            return new AppAlert[size];
        }
    };
}
