/*
 * Carries a location card between components in a Parcel: three strings, then the two coordinates
 * as doubles. writeToParcel writes them in that order, and the protected constructor, reached
 * through CREATOR, reads them back in the same order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Location card (attachment type 33): the place's id, address, map picture and point. Gson reads it from
 * "att_map_location"; it is parcelled in attachments and passed to ShowLocationMapActivity as "mapLocation".
 */
public class AttMapLocation implements Parcelable {
    private String id;
    private String address;
    private String iconUrl;
    /**
     * Primitive doubles with no unset marker: a card whose point was never set, or whose JSON
     * lacks it, reads as 0.0, 0.0, which is itself a real point on the map.
     */
    private double latitude;
    private double longitude;

    public AttMapLocation() {
    }

    protected AttMapLocation(Parcel in) {
        id = in.readString();
        address = in.readString();
        iconUrl = in.readString();
        // Latitude is read before longitude, as they are written. Both are doubles, so swapping
        // them on either side exchanges the coordinates without any error.
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        // 0, because the card holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address);
        dest.writeString(iconUrl);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<AttMapLocation> CREATOR = new Creator<AttMapLocation>() {
        @Override
        public AttMapLocation createFromParcel(Parcel source) {
            return new AttMapLocation(source);
        }

        @Override
        public AttMapLocation[] newArray(int size) {
            return new AttMapLocation[size];
        }
    };
}
