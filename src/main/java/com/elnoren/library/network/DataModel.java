/*
 * Parcelable wrapper holding a Parcelable payload together with an int code and a message.
 * writeToParcel writes the payload's class name ahead of it so the constructor can load that class
 * before reading the payload.
 */
package com.elnoren.library.network;

import android.os.Parcel;
import android.os.Parcelable;

public class DataModel<T extends Parcelable> implements Parcelable {

    private T data;
    private int code;
    private String message;

    /**
     * CREATOR is raw-typed, so unparcelled instances carry no type argument.
     */
    public static final Creator<DataModel> CREATOR = new Creator<DataModel>() {
        @Override
        public DataModel createFromParcel(Parcel source) {
            return new DataModel(source);
        }

        @Override
        public DataModel[] newArray(int size) {
            return new DataModel[size];
        }
    };

    protected DataModel(Parcel in) {
        // Read order must match writeToParcel exactly: class name, payload, code, message. Any
        // change on one side shifts every later read.
        String dataClassName = in.readString();
        try {
            // A null class name means the data was written as null
            Class<?> dataClass = dataClassName == null ? null : Class.forName(dataClassName);
            data = in.readParcelable(dataClass == null ? null : dataClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Still consume the data so code and message are read from their own positions
            data = in.readParcelable(Thread.currentThread().getContextClassLoader());
        }
        code = in.readInt();
        message = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes null here when data is null, so the reader knows to skip the class lookup.
        dest.writeString(data == null ? null : data.getClass().getName());
        dest.writeParcelable(data, flags);
        dest.writeInt(this.code);
        dest.writeString(this.message);
    }
}
