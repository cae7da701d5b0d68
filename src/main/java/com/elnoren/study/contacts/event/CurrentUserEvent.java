package com.elnoren.study.contacts.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类简要描述:更新用户性别事件
 */
public class CurrentUserEvent implements Parcelable {


    /**
     * Defaults to 0 when nothing else is set.
     */
    private int sex = 0;

    public CurrentUserEvent(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sex);
    }

    protected CurrentUserEvent(Parcel in) {
        this.sex = in.readInt();
    }

    /**
     * Required by Parcelable; both creator methods delegate to helpers below.
     */
    public static final Parcelable.Creator<CurrentUserEvent> CREATOR = new Parcelable.Creator<CurrentUserEvent>() {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public CurrentUserEvent createFromParcel(Parcel source) {
            return create(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public CurrentUserEvent[] newArray(int size) {
            return createArray(size);
        }

        // 开始创建
        public CurrentUserEvent create(Parcel in) {
            return new CurrentUserEvent(in);
        }

        public CurrentUserEvent[] createArray(int size) {
            return new CurrentUserEvent[size];
        }
    };
}
