/*
 * Wraps the camera screen's outcome as a Parcelable: a mode flag plus either a list of photo Uris
 * or one video Uri. writeToParcel and the Parcel constructor handle the same three fields in the
 * same order (int, Uri list, single Uri), and CREATOR rebuilds an instance from that stream.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * What the camera screen returns under the "data" extra: optMode 1 for photos (imageUris), 2 for a video (videoUri).
 */
public class JCameraResult implements Parcelable {
    /**
     * Holds MODE_IMAGE or MODE_VIDEO, which tells the reader which of the next two fields to look
     * at.
     */
    private int optMode;
    private List<Uri> imageUris;
    private Uri videoUri;

    public JCameraResult() {
    }

    public int getOptMode() {
        return optMode;
    }

    public void setOptMode(int optMode) {
        this.optMode = optMode;
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public void setImageUris(List<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public static final int MODE_IMAGE = 1;
    public static final int MODE_VIDEO = 2;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in exactly this order, so any new field must go
        // at the same position in both methods.
        dest.writeInt(this.optMode);
        dest.writeTypedList(this.imageUris);
        dest.writeParcelable(this.videoUri, flags);
    }

    protected JCameraResult(Parcel in) {
        this.optMode = in.readInt();
        // Pairs with writeTypedList above, and a null list written there comes back as null rather
        // than empty.
        this.imageUris = in.createTypedArrayList(Uri.CREATOR);
        // Pairs with writeParcelable, which also records the class name, and a null videoUri comes
        // back as null.
        this.videoUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel source) {
            return new JCameraResult(source);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
}
