/*
 * Carries a user's height, weight, birthday text and sex as a Parcelable so it can be passed
 * between Android components. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them, and the nested SEX enum parcels itself by ordinal.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDPersonalInfo implements Parcelable {

	/**
	 * 身高
	 */
	private int height;
	/**
	 * 體重
	 */
	private int weight;
	/**
	 * 生日
	 */
	private String birthday;
	/**
	 * 性別
	 */
	private SEX sex;

	/**
	 * 性別
	 */
	public enum  SEX implements Parcelable {
		FEMALE,
		MALE;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the ordinal is stored, so FEMALE is 0 and MALE is 1; reordering the constants
			// changes what previously written parcels decode to.
			dest.writeInt(this.ordinal());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<SEX> CREATOR = new Creator<SEX>() {
			@Override
			public SEX createFromParcel(Parcel source) {
				// Indexes values() with the stored int, so a value outside 0..1 throws
				// ArrayIndexOutOfBoundsException.
				return SEX.values()[source.readInt()];
			}

			@Override
			public SEX[] newArray(int size) {
				return new SEX[size];
			}
		};
	}

	@Override
	public String toString() {
		return "heigth = "+height+"cm\nweight = "+weight+"kg\nbirthday = " +
				""+birthday+"\nsex = "+sex;
	}

	public SEX getSex() {
		return sex;
	}

	public void setSex(SEX sex) {
		this.sex = sex;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public LDPersonalInfo() {
	}

	/**
	 * Order must match writeToParcel: two ints, then a string, then the SEX parcelable.
	 */
	protected LDPersonalInfo(Parcel in) {
		this.height = in.readInt();
		this.weight = in.readInt();
		this.birthday = in.readString();
		this.sex = in.readParcelable(SEX.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.height);
		dest.writeInt(this.weight);
		dest.writeString(this.birthday);
		dest.writeParcelable(this.sex, flags);
	}

	public static final Creator<LDPersonalInfo> CREATOR = new Creator<LDPersonalInfo>() {
		@Override
		public LDPersonalInfo createFromParcel(Parcel source) {
			return new LDPersonalInfo(source);
		}

		@Override
		public LDPersonalInfo[] newArray(int size) {
			return new LDPersonalInfo[size];
		}
	};
}
