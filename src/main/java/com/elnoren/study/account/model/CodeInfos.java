/*
 * Parcelable wrapper around one nested HomeConfig. Like CodeInfo it is built only from a Parcel or
 * by package and subclass code, since its sole constructor is protected.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeInfos implements Parcelable {
    private HomeConfig homeConfig;

    protected CodeInfos(Parcel in) {
        // homeConfig may be null; readParcelable returns null when writeToParcel wrote a null.
        homeConfig = in.readParcelable(HomeConfig.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested HomeConfig writes its own fields inline, using the same flags.
        dest.writeParcelable(homeConfig, flags);
    }

    public static final Creator<CodeInfos> CREATOR = new Creator<CodeInfos>() {
        @Override
        public CodeInfos createFromParcel(Parcel in) {
            return new CodeInfos(in);
        }

        @Override
        public CodeInfos[] newArray(int size) {
            return new CodeInfos[size];
        }
    };

    public HomeConfig getHomeConfig() {
        return homeConfig;
    }

    public void setHomeConfig(HomeConfig homeConfig) {
        this.homeConfig = homeConfig;
    }
}
