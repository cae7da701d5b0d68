/*
 * Stores which weekdays, Monday through Sunday, a repeating setting is active on, and converts
 * that set to and from a single mask byte. toByte and fromeByte share one bit layout, with day n
 * at bit n minus one, so the two round-trip for any mask whose top bit is clear. Parcelling uses
 * one byte per day instead of the mask.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDWeekRepeat implements Parcelable {
	/**
	 * 周一
	 */
	public boolean isEnableDay1;
	/**
	 * 周二
	 */
	public boolean isEnableDay2;
	/**
	 * 周三
	 */
	public boolean isEnableDay3;
	/**
	 * 周四
	 */
	public boolean isEnableDay4;
	/**
	 * 周五
	 */
	public boolean isEnableDay5;
	/**
	 * 周六
	 */
	public boolean isEnableDay6;
	/**
	 * 周日
	 */
	public boolean isEnableDay7;

	/**
	 * Monday is bit 0 and Sunday bit 6, and bit 7 is never set; Monday and Friday together give
	 * 0x11, that is 17.
	 */
	public byte toByte() {
		byte data = 0;
		data |= isEnableDay1 ? 1 : 0;
		data |= isEnableDay2 ? 1 << 1 : 0;
		data |= isEnableDay3 ? 1 << 2 : 0;
		data |= isEnableDay4 ? 1 << 3 : 0;
		data |= isEnableDay5 ? 1 << 4 : 0;
		data |= isEnableDay6 ? 1 << 5 : 0;
		data |= isEnableDay7 ? 1 << 6 : 0;
		return data;
	}

	/**
	 * Bit 7 of the input is ignored; 0x11 enables only Monday and Friday.
	 */
	public static LDWeekRepeat fromeByte(byte data) {
		LDWeekRepeat enableDay = new LDWeekRepeat();
		enableDay.isEnableDay1 = isBitSet(data, 1);
		enableDay.isEnableDay2 = isBitSet(data, 2);
		enableDay.isEnableDay3 = isBitSet(data, 3);
		enableDay.isEnableDay4 = isBitSet(data, 4);
		enableDay.isEnableDay5 = isBitSet(data, 5);
		enableDay.isEnableDay6 = isBitSet(data, 6);
		enableDay.isEnableDay7 = isBitSet(data, 7);
		return enableDay;
	}

	/**
	 * Bit positions are 1-based: bit 1 tests the lowest bit, and bit 7 tests 0x40.
	 */
	private static boolean isBitSet(byte b, int bit) {
		return (b & (1 << (bit - 1))) != 0;
	}

	@Override
	public String toString() {
		String str = "";
		str += "\n" + "Monday = " + isEnableDay1;
		str += "\n" + "Tuesday = " + isEnableDay2;
		str += "\n" + "Wednesday = " + isEnableDay3;
		str += "\n" + "Thursday = " + isEnableDay4;
		str += "\n" + "Friday = " + isEnableDay5;
		str += "\n" + "Saturday = " + isEnableDay6;
		str += "\n" + "Sunday = " + isEnableDay7;
		return str;
	}

	public static final Parcelable.Creator<LDWeekRepeat> CREATOR = new Parcelable.Creator<LDWeekRepeat>() {
		public LDWeekRepeat createFromParcel(Parcel in) {
			return new LDWeekRepeat(in);
		}

		public LDWeekRepeat[] newArray(int size) {
			return new LDWeekRepeat[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes seven bytes, 1 for enabled and 0 for not, in Monday-to-Sunday order; the Parcel
	 * constructor reads them back in that order and treats any non-zero byte as enabled.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isEnableDay1 ? 1 : 0));
		dest.writeByte((byte) (isEnableDay2 ? 1 : 0));
		dest.writeByte((byte) (isEnableDay3 ? 1 : 0));
		dest.writeByte((byte) (isEnableDay4 ? 1 : 0));
		dest.writeByte((byte) (isEnableDay5 ? 1 : 0));
		dest.writeByte((byte) (isEnableDay6 ? 1 : 0));
		dest.writeByte((byte) (isEnableDay7 ? 1 : 0));
	}

	protected LDWeekRepeat(Parcel in) {
		isEnableDay1 = in.readByte() != 0;
		isEnableDay2 = in.readByte() != 0;
		isEnableDay3 = in.readByte() != 0;
		isEnableDay4 = in.readByte() != 0;
		isEnableDay5 = in.readByte() != 0;
		isEnableDay6 = in.readByte() != 0;
		isEnableDay7 = in.readByte() != 0;
	}

	public LDWeekRepeat() {
	}
}
