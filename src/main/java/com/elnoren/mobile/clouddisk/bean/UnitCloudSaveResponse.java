package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;

import java.util.List;

/**
 * Answer to saving files into the unit disk: {@code result} can be true while {@code data} lists the
 * entries that failed; an empty or absent list means every file was saved.
 */
public class UnitCloudSaveResponse extends CloudBaseResponse {

    public static final Creator<UnitCloudSaveResponse> CREATOR = new Creator<UnitCloudSaveResponse>() {
        @Override
        public UnitCloudSaveResponse createFromParcel(Parcel in) {
            return new UnitCloudSaveResponse(in);
        }

        @Override
        public UnitCloudSaveResponse[] newArray(int size) {
            return new UnitCloudSaveResponse[size];
        }
    };

    private List<SaveFailedResponse> data;

    public UnitCloudSaveResponse() {
    }

    protected UnitCloudSaveResponse(Parcel in) {
        super(in);
        this.data = in.createTypedArrayList(SaveFailedResponse.CREATOR);
    }

    public List<SaveFailedResponse> getData() {
        return data;
    }

    public void setData(List<SaveFailedResponse> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.data);
    }
}
