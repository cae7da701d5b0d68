/*
 * Holds one application block of a card script as two GBK byte arrays, the AID name and its script
 * body. LDCardScriptFile's parser fills them through the setters, and the entry travels between
 * components as a Parcelable.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDCardScriptFileEntry implements Parcelable {
	private final String TAG = getClass().getSimpleName();
	//AID名
	private byte[] mAidStartContent;
	//AID脚本
	private byte[] mAidScriptContent;
	
	/**
	 * Reads the two arrays in the order writeToParcel writes them; an array written as null comes
	 * back null.
	 */
	protected LDCardScriptFileEntry(Parcel in) {
		mAidStartContent = in.createByteArray();
		mAidScriptContent = in.createByteArray();
	}

	public static final Creator<LDCardScriptFileEntry> CREATOR = new Creator<LDCardScriptFileEntry>() {
		@Override
		public LDCardScriptFileEntry createFromParcel(Parcel in) {
			return new LDCardScriptFileEntry(in);
		}

		@Override
		public LDCardScriptFileEntry[] newArray(int size) {
			return new LDCardScriptFileEntry[size];
		}
	};

	public LDCardScriptFileEntry(){
		
	}
	
	
	public byte[] getAidStartContent() {
		return mAidStartContent;
	}


	public void setAidStartContent(byte[] aidStartContent) {
		mAidStartContent = aidStartContent;
	}


	public byte[] getAidScriptContent() {
		return mAidScriptContent;
	}


	public void setAidScriptContent(byte[] aidScriptContent) {
		mAidScriptContent = aidScriptContent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(mAidStartContent);
		dest.writeByteArray(mAidScriptContent);
	}
}
