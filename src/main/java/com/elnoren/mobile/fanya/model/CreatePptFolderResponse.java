/*
 * Adds a ClassPPT payload after the shared response fields. It parcels the same way as
 * CourseWeightResponse: the base fields through the superclass, then the payload through
 * writeParcelable.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.fanya.ClassPPT;

public class CreatePptFolderResponse extends CourseBaseResponse implements Parcelable {

    private ClassPPT data;

    public ClassPPT getData() {
        return data;
    }

    public void setData(ClassPPT data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CreatePptFolderResponse() {
    }

    protected CreatePptFolderResponse(Parcel in) {
        super(in);
        // ClassPPT's own class loader is passed so that readParcelable can resolve that class,
        // which sits outside this model package. A data value written as null is read back as
        // null.
        this.data = in.readParcelable(ClassPPT.class.getClassLoader());
    }

    public static final Parcelable.Creator<CreatePptFolderResponse> CREATOR = new Parcelable.Creator<CreatePptFolderResponse>() {
        @Override
        public CreatePptFolderResponse createFromParcel(Parcel source) {
            return new CreatePptFolderResponse(source);
        }

        @Override
        public CreatePptFolderResponse[] newArray(int size) {
            return new CreatePptFolderResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
