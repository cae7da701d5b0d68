/*
 * Holds a walking step total and a running step total, both starting at zero. writeToParcel and
 * the Parcel constructor move the two ints in the same order, walk then run, and that order must
 * stay matched when either side changes.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDStepSize implements Parcelable {
	private int mWalkStep;
	private int mRunStep;

	public LDStepSize() {
		mWalkStep = 0;
		mRunStep = 0;
	}

	public int getWalkStep() {
		return mWalkStep;
	}

	public void setWalkStep(int mWalkStep) {
		this.mWalkStep = mWalkStep;
	}

	public int getRunStep() {
		return mRunStep;
	}

	public void setRunStep(int mRunStep) {
		this.mRunStep = mRunStep;
	}

	public static final Parcelable.Creator<LDStepSize> CREATOR = new Parcelable.Creator<LDStepSize>() {
		public LDStepSize createFromParcel(Parcel in) {
			return new LDStepSize(in);
		}

		public LDStepSize[] newArray(int size) {
			return new LDStepSize[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mWalkStep);
		dest.writeInt(mRunStep);
	}

	protected LDStepSize(Parcel in) {
		mWalkStep = in.readInt();
		mRunStep = in.readInt();
	}

}
