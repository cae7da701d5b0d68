/*
 * Parcelable holder for share parameters: a title, text, target URL, media string and the
 * isFrients flag. writeToParcel flattens an instance, and CREATOR rebuilds it through the Parcel
 * constructor.
 */
package com.elnoren.mobile.wxapi;

import android.os.Parcel;
import android.os.Parcelable;

public class WXShareBean implements Parcelable {

    private boolean isFrients;
    private String titleText;
    private String withText;
    private String withTargetUrl;
    private String withMedia;

    public WXShareBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both methods together.
     */
    protected WXShareBean(Parcel in) {
        // The boolean travels as a byte, and any nonzero value reads back as true.
        isFrients = in.readByte() != 0;
        titleText = in.readString();
        withText = in.readString();
        withTargetUrl = in.readString();
        withMedia = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so the framework can rebuild instances and arrays.
     */
    public static final Creator<WXShareBean> CREATOR = new Creator<WXShareBean>() {
        @Override
        public WXShareBean createFromParcel(Parcel in) {
            return new WXShareBean(in);
        }

        @Override
        public WXShareBean[] newArray(int size) {
            return new WXShareBean[size];
        }
    };

    public boolean isFrients() {
        return isFrients;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getWithText() {
        return withText;
    }

    public String getWithTargetUrl() {
        return withTargetUrl;
    }

    public String getWithMedia() {
        return withMedia;
    }

    public void setIsFrients(boolean frients) {
        isFrients = frients;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setWithText(String withText) {
        this.withText = withText;
    }

    public void setWithTargetUrl(String withTargetUrl) {
        this.withTargetUrl = withTargetUrl;
    }

    public void setWithMedia(String withMedia) {
        this.withMedia = withMedia;
    }

    @Override
    public int describeContents() {
        // 0 signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false, which the Parcel constructor decodes.
        dest.writeByte((byte) (isFrients ? 1 : 0));
        dest.writeString(titleText);
        dest.writeString(withText);
        dest.writeString(withTargetUrl);
        dest.writeString(withMedia);
    }
}
