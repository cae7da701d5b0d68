/*
 * Holds the user's sex, height, weight, age and run and walk step values for step-calorie
 * settings, and carries them between Android components as a Parcelable. There are no units or
 * range checks. Callers fill the fields through the setters, and the parcel constructor and
 * writeToParcel keep them in one fixed order.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 计步卡路里参数
 */
public class LDCalCalorieParameter implements Parcelable {
	private boolean isFemale;
	private int mHeight;
	private int mWeight;
	private int mAge;
	private int mRunsteps;
	private int mWalksteps;

	public LDCalCalorieParameter() {}

	public boolean isFemale() {
		return isFemale;
	}

	public void setFemale(boolean female) {
		isFemale = female;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public int getWeight() {
		return mWeight;
	}

	public void setWeight(int weight) {
		mWeight = weight;
	}

	public int getAge() {
		return mAge;
	}

	public void setAge(int age) {
		mAge = age;
	}

	public int getRunsteps() {
		return mRunsteps;
	}

	public void setRunsteps(int runsteps) {
		mRunsteps = runsteps;
	}

	public int getWalksteps() {
		return mWalksteps;
	}

	public void setWalksteps(int walksteps) {
		mWalksteps = walksteps;
	}

	/**
	 * Reads in the exact order writeToParcel writes, the sex flag as a byte and then five ints;
	 * changing one side without the other shifts every later field.
	 */
	protected LDCalCalorieParameter(Parcel in) {
        isFemale = in.readByte() != 0;
        mHeight = in.readInt();
        mWeight = in.readInt();
        mAge = in.readInt();
        mRunsteps = in.readInt();
        mWalksteps = in.readInt();
    }

    /**
     * The platform uses this to rebuild instances and arrays from a parcel.
     */
    public static final Creator<LDCalCalorieParameter> CREATOR = new Creator<LDCalCalorieParameter>() {
        @Override
        public LDCalCalorieParameter createFromParcel(Parcel in) {
            return new LDCalCalorieParameter(in);
        }

        @Override
        public LDCalCalorieParameter[] newArray(int size) {
            return new LDCalCalorieParameter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes in as 1 or 0; the reader treats any nonzero byte as female.
        dest.writeByte((byte) (isFemale ? 1 : 0));
        dest.writeInt(mHeight);
        dest.writeInt(mWeight);
        dest.writeInt(mAge);
        dest.writeInt(mRunsteps);
        dest.writeInt(mWalksteps);
    }
}
