/*
 * Carries one CloudDiskFile across intents and saved state: writeToParcel puts it into the parcel,
 * and CREATOR rebuilds it through the Parcel constructor.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.clouddisk.CloudDiskFile;

/**
 * A cloud-disk file chosen to be forwarded, carried in the forward's SourceData.
 */
public class ForwardCloudFile implements Parcelable {
    private CloudDiskFile cloudFile;

    public ForwardCloudFile() {
    }

    protected ForwardCloudFile(Parcel in) {
        // Reads with CloudDiskFile's class loader so the nested type can be rebuilt. This read
        // must match the single write in writeToParcel, so a new field needs adding to both in the
        // same order.
        cloudFile = in.readParcelable(CloudDiskFile.class.getClassLoader());
    }

    public CloudDiskFile getCloudFile() {
        return cloudFile;
    }

    public void setCloudFile(CloudDiskFile cloudFile) {
        this.cloudFile = cloudFile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null cloudFile is written as a null marker and comes back as null.
        dest.writeParcelable(cloudFile, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags.
        return 0;
    }

    public static final Creator<ForwardCloudFile> CREATOR = new Creator<ForwardCloudFile>() {
        @Override
        public ForwardCloudFile createFromParcel(Parcel in) {
            return new ForwardCloudFile(in);
        }

        @Override
        public ForwardCloudFile[] newArray(int size) {
            return new ForwardCloudFile[size];
        }
    };
}
