/*
 * Decodes the device's transaction log into records and can carry them across Android components
 * as Parcelables. Each record is a fixed 45-byte block: date 3, time 3, authorised amount 6, other
 * amount 6, country 2, currency 2, merchant name 20, type 1, ATC 2. In the input, each block is
 * followed by one extra byte, so the list decoder moves through the buffer 46 bytes at a time.
 * Numeric fields become hex strings, the merchant name is decoded as GBK, and the type and ATC
 * stay raw.
 */
package com.landicorp.android.band.emv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class LDEMVTradeRecord implements Parcelable, LDTransferProtocol {
    /**
     * 交易日期
     */
    private String mDate;

    /**
     * 交易时间
     */
    private String mTime;

    /**
     * 授权额
     */
    private String mAuthAmount;

    /**
     * 其他额
     */
    private String mOtherAmount;

    /**
     * 国家代码
     */
    private String mCountryCode;

    /**
     * 货币代码
     */
    private String mCurrencyCode;

    /**
     * 商户名等信息(20)
     */
    private String mMerchantName;

    /**
     * 交易类型
     */
    private byte mType;

    /**
     * ATC(2)
     */
    private byte[] mATC;

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getAuthAmount() {
        return mAuthAmount;
    }

    public void setAuthAmount(String authAmount) {
        mAuthAmount = authAmount;
    }

    public String getOtherAmount() {
        return mOtherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        mOtherAmount = otherAmount;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public void setMerchantName(String merchantName) {
        mMerchantName = merchantName;
    }

    public byte getType() {
        return mType;
    }

    public void setType(byte type) {
        mType = type;
    }


    public byte[] getATC() {
        return mATC;
    }

    public void setATC(byte[] ATC) {
        mATC = ATC;
    }

    public LDEMVTradeRecord() {
    }

    @Override
    public byte[] toLandiBytes() {
        // Returns an empty array rather than an encoding, so records are only decoded, never sent.
        return new byte[0];
    }

    /**
     * Expects at least 45 bytes and reads them in field order; bytes beyond 45 are ignored.
     */
    @Override
    public void generateFromLandiBytes(byte[] bytes) throws Exception {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

        byte[] _date = new byte[3];
        byteBuffer.get(_date);

        byte[] _time = new byte[3];
        byteBuffer.get(_time);

        byte[] _authAmount = new byte[6];
        byteBuffer.get(_authAmount);

        byte[] _otherAmount = new byte[6];
        byteBuffer.get(_otherAmount);

        byte[] _countryCode = new byte[2];
        byteBuffer.get(_countryCode);
        byte[] _currency = new byte[2];
        byteBuffer.get(_currency);

        byte[] _merchantName = new byte[20];
        byteBuffer.get(_merchantName);

        byte _type = byteBuffer.get();

        byte[] _atc = new byte[2];
        byteBuffer.get(_atc);

        mDate = ByteUtils.byteArray2HexString(_date);
        mTime = ByteUtils.byteArray2HexString(_time);
        // Packed amounts come out digit for digit, e.g. bytes 00 00 00 00 12 34 give
        // "000000001234".
        mAuthAmount = ByteUtils.byteArray2HexString(_authAmount);
        mOtherAmount = ByteUtils.byteArray2HexString(_otherAmount);
        mCountryCode = ByteUtils.byteArray2HexString(_countryCode);
        mCurrencyCode = ByteUtils.byteArray2HexString(_currency);
        // Any padding bytes in the 20-byte name stay in the string; the declared exception covers
        // an unsupported charset.
        mMerchantName = new String(_merchantName, "GBK");
        mType = _type;
        mATC = _atc;
    }

    /**
     * Each loop takes 45 data bytes plus one following byte, so the input length must be a
     * multiple of 46, e.g. 92 bytes give two records.
     */
    public static List<LDEMVTradeRecord> generateCandidateAIDsFromLandiBytes(byte[] bytes) {
        List<LDEMVTradeRecord> tradeRecords = new ArrayList<>();
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        while (byteBuffer.hasRemaining()) {
            byte[] realData = new byte[45];
            // A short final block throws BufferUnderflowException here, outside the try, so it
            // reaches the caller instead of producing null.
            byteBuffer.get(realData);
            // Skips the byte that follows each record; if the input ends right after a record's 45
            // bytes, this read is the one that throws.
            byteBuffer.get();
            LDEMVTradeRecord tradeRecord = new LDEMVTradeRecord();
            try {
                tradeRecord.generateFromLandiBytes(realData);
                tradeRecords.add(tradeRecord);
            } catch (Exception e) {
                // A decode failure in any record discards the whole list, not just that record.
                return null;
            }
        }
        return tradeRecords;
    }

    /**
     * Reads in the same order writeToParcel writes: seven strings, the type byte and the ATC
     * array.
     */
    protected LDEMVTradeRecord(Parcel in) {
        mDate = in.readString();
        mTime = in.readString();
        mAuthAmount = in.readString();
        mOtherAmount = in.readString();
        mCountryCode = in.readString();
        mCurrencyCode = in.readString();
        mMerchantName = in.readString();
        mType = in.readByte();
        mATC = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDate);
        dest.writeString(mTime);
        dest.writeString(mAuthAmount);
        dest.writeString(mOtherAmount);
        dest.writeString(mCountryCode);
        dest.writeString(mCurrencyCode);
        dest.writeString(mMerchantName);
        dest.writeByte(mType);
        dest.writeByteArray(mATC);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LDEMVTradeRecord> CREATOR = new Creator<LDEMVTradeRecord>() {
        @Override
        public LDEMVTradeRecord createFromParcel(Parcel in) {
            return new LDEMVTradeRecord(in);
        }

        @Override
        public LDEMVTradeRecord[] newArray(int size) {
            return new LDEMVTradeRecord[size];
        }
    };
}
