/*
 * Holds one country entry of the picker: Chinese and English name, dialling code and pinyin, all
 * strings that stay null when the JSON omits them. It is Parcelable so the picker can return it in
 * a result Intent. The Parcel constructor and writeToParcel must use the same field order, zh, en,
 * code, pinyin, or the fields come back swapped.
 */
package com.elnoren.mobile.study.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One country of the picker's list (res/raw/national_code.json): its Chinese and English names, its
 * phone code and the pinyin of its Chinese name.
 */
public class NationalCode implements Parcelable {

    private String zh;
    private String en;
    private String code;
    private String pinyin;

    /**
     * No-argument constructor for Gson, which fills the fields from the JSON list.
     */
    public NationalCode() {
    }

    protected NationalCode(Parcel in) {
        zh = in.readString();
        en = in.readString();
        code = in.readString();
        pinyin = in.readString();
    }

    public String getZh() {
        return zh;
    }

    public String getEn() {
        return en;
    }

    public String getCode() {
        return code;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(zh);
        dest.writeString(en);
        dest.writeString(code);
        dest.writeString(pinyin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NationalCode> CREATOR = new Creator<NationalCode>() {
        @Override
        public NationalCode createFromParcel(Parcel in) {
            return new NationalCode(in);
        }

        @Override
        public NationalCode[] newArray(int size) {
            return new NationalCode[size];
        }
    };
}
