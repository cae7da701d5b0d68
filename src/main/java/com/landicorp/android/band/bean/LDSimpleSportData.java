/*
 * Holds a simple step, calorie and distance summary as three ints and parcels them. writeToParcel
 * and the Parcel constructor use the same order: steps, then calorie, then distance.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDSimpleSportData implements Parcelable {

	private int mSteps;
	private int mCalorie;
	private int mDistance;

	public int getCalorie() {
		return mCalorie;
	}

	public void setCalorie(int calorie) {
		this.mCalorie = calorie;
	}

	public int getDistance() {
		return mDistance;
	}

	public void setDistance(int distance) {
		this.mDistance = distance;
	}

	public int getSteps() {
		return mSteps;
	}

	public void setSteps(int steps) {
		this.mSteps = steps;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor below, which reads steps, calorie and
		// distance back in the same sequence.
		dest.writeInt(this.mSteps);
		dest.writeInt(this.mCalorie);
		dest.writeInt(this.mDistance);
	}

	public LDSimpleSportData() {}

	public LDSimpleSportData(Parcel in) {
		mSteps = in.readInt();
		mCalorie = in.readInt();
		mDistance = in.readInt();
	}

	public static final Creator<LDSimpleSportData> CREATOR = new Creator<LDSimpleSportData>() {
		public LDSimpleSportData createFromParcel(Parcel source) {
			return new LDSimpleSportData(source);
		}

		public LDSimpleSportData[] newArray(int size) {
			return new LDSimpleSportData[size];
		}
	};

	/**
	 * Builds three lines, one per field, with unit labels. For example, steps 1200, calorie 50 and
	 * distance 800 give "step = 1200", "calorie = 50 Cal" and "distance = 800 m", separated by
	 * newlines.
	 */
	@Override
	public String toString() {
		String str = "";
		str += "step = " + mSteps;
		str += "\n";
		str += "calorie = " + mCalorie + " Cal";
		str += "\n";
		str += "distance = " + mDistance + " m";
		return str;
	}
}
