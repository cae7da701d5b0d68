/*
 * Server reply listing the entries of one directory. It holds the base response fields, the
 * current directory string, the entry list and an optional FolderShare, and these are parcelled
 * and unparcelled in that order.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CloudListResponse extends CloudBaseResponse implements Parcelable {
    public static final Creator<CloudListResponse> CREATOR = new Creator<CloudListResponse>() {
        @Override
        public CloudListResponse createFromParcel(Parcel in) {
            return new CloudListResponse(in);
        }

        @Override
        public CloudListResponse[] newArray(int size) {
            return new CloudListResponse[size];
        }
    };
    private String curDir;
    private List<CloudDiskFile1> data;
    private FolderShare shareInfo;

    public String getCurDir() {
        return curDir;
    }

    public void setCurDir(String curDir) {
        this.curDir = curDir;
    }

    public List<CloudDiskFile1> getData() {
        return data;
    }

    public void setData(List<CloudDiskFile1> data) {
        this.data = data;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.curDir);
        // writeTypedList writes the element count and then each CloudDiskFile1 without its class
        // name. A null list is stored as a count of -1, and createTypedArrayList returns null for
        // it.
        dest.writeTypedList(this.data);
        dest.writeParcelable(this.shareInfo, flags);
    }

    public CloudListResponse() {
    }

    protected CloudListResponse(Parcel in) {
        super(in);
        this.curDir = in.readString();
        // CloudDiskFile1.CREATOR is passed directly because typed lists carry no class names. The
        // element type here must match the one given to writeTypedList.
        this.data = in.createTypedArrayList(CloudDiskFile1.CREATOR);
        this.shareInfo = in.readParcelable(FolderShare.class.getClassLoader());
    }


}
