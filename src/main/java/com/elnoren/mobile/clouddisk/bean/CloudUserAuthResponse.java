/*
 * Server reply whose payload is a Data object holding one flag, isSuperAdmin. The response writes
 * the CloudBaseResponse fields and then the nested Data. Data writes its flag as a single byte.
 * Both Parcel constructors read back in that order, so the outer and inner layouts must change
 * together.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudUserAuthResponse extends CloudBaseResponse{

    public static final Creator<CloudUserAuthResponse> CREATOR = new Creator<CloudUserAuthResponse>() {
        @Override
        public CloudUserAuthResponse createFromParcel(Parcel in) {
            return new CloudUserAuthResponse(in);
        }

        @Override
        public CloudUserAuthResponse[] newArray(int size) {
            return new CloudUserAuthResponse[size];
        }
    };
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holds the isSuperAdmin flag. A newly constructed instance has it false until it is set or
     * read from a parcel.
     */
    public static class Data implements Parcelable {
        private boolean isSuperAdmin;

        public boolean isIsSuperAdmin() {
            return isSuperAdmin;
        }

        public void setIsSuperAdmin(boolean isSuperAdmin) {
            this.isSuperAdmin = isSuperAdmin;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Stored as 1 for true and 0 for false. Data(Parcel) treats any nonzero byte as true.
            dest.writeByte(this.isSuperAdmin ? (byte) 1 : (byte) 0);
        }

        public Data() {
        }

        protected Data(Parcel in) {
            this.isSuperAdmin = in.readByte() != 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudUserAuthResponse() {
    }

    protected CloudUserAuthResponse(Parcel in) {
        super(in);
        // If data was null when parcelled it stays null, so the flag cannot be read without a null
        // check on getData.
        this.data = in.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
