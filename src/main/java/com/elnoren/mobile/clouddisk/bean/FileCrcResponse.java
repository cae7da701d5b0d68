/*
 * Server reply that adds an exist flag, a CloudDiskFile1 entry, a crc string, a numeric resid and
 * an objectId to the CloudBaseResponse fields. All five are parcelled after the base fields in the
 * order exist, data, crc, resid, objectId. The protected constructor reads them in exactly that
 * order.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileCrcResponse extends CloudBaseResponse implements Parcelable {

    public static final Creator<FileCrcResponse> CREATOR = new Creator<FileCrcResponse>() {
        @Override
        public FileCrcResponse createFromParcel(Parcel in) {
            return new FileCrcResponse(in);
        }

        @Override
        public FileCrcResponse[] newArray(int size) {
            return new FileCrcResponse[size];
        }
    };
    private boolean exist;
    private CloudDiskFile1 data;
    private String crc;
    /**
     * resid is a long here, while CloudDiskFile1 keeps its own resid as a string, so copying
     * between the two needs a conversion.
     */
    private long resid;
    private String objectId;

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public CloudDiskFile1 getData() {
        return data;
    }

    public void setData(CloudDiskFile1 data) {
        this.data = data;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public long getResid() {
        return resid;
    }

    public void setResid(long resid) {
        this.resid = resid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.exist ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.crc);
        // writeLong must be paired with readLong. Reading this value as an int would misalign
        // every field after it.
        dest.writeLong(this.resid);
        dest.writeString(this.objectId);
    }

    public FileCrcResponse() {
    }

    protected FileCrcResponse(Parcel in) {
        super(in);
        this.exist = in.readByte() != 0;
        this.data = in.readParcelable(CloudDiskFile1.class.getClassLoader());
        this.crc = in.readString();
        this.resid = in.readLong();
        this.objectId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
