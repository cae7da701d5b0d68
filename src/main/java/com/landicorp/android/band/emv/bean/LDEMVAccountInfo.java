/*
 * Parcelable holder for the card account data read from an EMV card, passed between Android
 * components. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: six strings and then two byte arrays. Adding or reordering a field needs the same change
 * in both places. Null strings and arrays survive the round trip, since Parcel encodes null for
 * both.
 */
package com.landicorp.android.band.emv.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDEMVAccountInfo implements Parcelable {
    /**
     * 卡号
     */
    private String mPan;

    /**
     * 卡序列号
     */
    private String mPanSN;

    /**
     * 卡有效期
     */
    private String mExpireDate;

    /**
     * 电子现金余额
     */
    private String mOfflineBalance;

    /**
     * 货币代码
     */
    private String mCurrencyCode;


    /**
     * 应用版本号
     */
    private String mAppVer;

    public String getPan() {
        return mPan;
    }

    public void setPan(String pan) {
        mPan = pan;
    }

    public String getPanSN() {
        return mPanSN;
    }

    public void setPanSN(String panSN) {
        mPanSN = panSN;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public void setExpireDate(String expireDate) {
        mExpireDate = expireDate;
    }

    public String getOfflineBalance() {
        return mOfflineBalance;
    }

    public void setOfflineBalance(String offlineBalance) {
        mOfflineBalance = offlineBalance;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public String getAppVer() {
        return mAppVer;
    }

    public void setAppVer(String appVer) {
        mAppVer = appVer;
    }


    public byte[] getSecondTrackData() {
        return mSecondTrackData;
    }

    public void setSecondTrackData(byte[] secondTrackData) {
        mSecondTrackData = secondTrackData;
    }

    /**
     * Returns the stored array itself, so changes by the caller are seen by this object.
     */
    public byte[] getField55Data() {
        return mField55Data;
    }

    public void setField55Data(byte[] field55Data) {
        mField55Data = field55Data;
    }

    /**
     * 二磁道数据
     */
    private byte[] mSecondTrackData;

    /**
     * field 55
     */
    private byte[] mField55Data;
    public LDEMVAccountInfo() {
    }

    /**
     * Used only through CREATOR; its read order must mirror writeToParcel field for field, or the
     * values shift into the wrong fields.
     */
    protected LDEMVAccountInfo(Parcel in) {
        mPan = in.readString();
        mPanSN = in.readString();
        mExpireDate = in.readString();
        mOfflineBalance = in.readString();
        mCurrencyCode = in.readString();
        mAppVer = in.readString();
        mSecondTrackData=in.createByteArray();
        mField55Data=in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPan);
        dest.writeString(mPanSN);
        dest.writeString(mExpireDate);
        dest.writeString(mOfflineBalance);
        dest.writeString(mCurrencyCode);
        dest.writeString(mAppVer);
        dest.writeByteArray(mSecondTrackData);
        dest.writeByteArray(mField55Data);
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is the right flag.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray serves typed array
     * creation.
     */
    public static final Creator<LDEMVAccountInfo> CREATOR = new Creator<LDEMVAccountInfo>() {
        @Override
        public LDEMVAccountInfo createFromParcel(Parcel in) {
            return new LDEMVAccountInfo(in);
        }

        @Override
        public LDEMVAccountInfo[] newArray(int size) {
            return new LDEMVAccountInfo[size];
        }
    };
}
