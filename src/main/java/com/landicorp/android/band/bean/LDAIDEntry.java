/*
 * Holds an application identifier as a hex string, carries it between Android components as a
 * Parcelable, and encodes it for the device as a length-prefixed byte field.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;

/**
 * AID参数
 */
public class LDAIDEntry implements Parcelable, LDTransferProtocol {
	private String mAID;

	public LDAIDEntry(String aid) {
		mAID = aid;
	}

	public String getAID() {
		return mAID;
	}

	public void setAID(String mAID) {
		this.mAID = mAID;
	}

	@Override
	public byte[] toLandiBytes() {

		// Encoding is one length byte followed by the bytes ByteUtils.hex2byte produces, so seven
		// decoded bytes give an 8-byte array starting with 0x07.
		byte[] data = ByteUtils.hex2byte(mAID);
		// Above 127 bytes the byte cast goes negative and the allocation or the put fails.
		byte size = (byte) data.length;
		ByteBuffer bBuff = ByteBuffer.allocate(1 + size);
		bBuff.put(size);
		bBuff.put(data);
		return bBuff.array();
	}

	@Override
	public void generateFromLandiBytes(byte[] data) throws Exception {
	}

	/**
	 * Reads the single string that writeToParcel writes.
	 */
	protected LDAIDEntry(Parcel in) {
		mAID = in.readString();
	}

	public static final Creator<LDAIDEntry> CREATOR = new Creator<LDAIDEntry>() {
		@Override
		public LDAIDEntry createFromParcel(Parcel in) {
			return new LDAIDEntry(in);
		}

		@Override
		public LDAIDEntry[] newArray(int size) {
			return new LDAIDEntry[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAID);
	}
}
