/*
 * Decodes consumption records read from the device and groups them by AID. Each entry is a
 * length-prefixed AID name followed by a length-prefixed record. generateFromLandiBytes fills one
 * instance from one entry, generateRecordsFromLandiBytes walks a buffer of back-to-back entries
 * into a list, and combineLDConsumeRecords merges that list into one LDConsumeRecordLKLDecorator
 * per distinct AID name. Instances also travel as Parcelables, and toLandiBytes returns null.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.interfaces.LDTransferProtocol;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LDConsumeRecord implements Parcelable, LDTransferProtocol {

	/**
	 * Lengths are kept as the raw signed bytes read from the entry.
	 */
	private byte mAidLength;
	private byte[] mAidName;
	private byte mRecordLength;
	private byte[] mRecord;

	public byte getAidLength() {
		return mAidLength;
	}

	public void setAidLength(byte aidLength) {
		mAidLength = aidLength;
	}

	public byte[] getAidName() {
		return mAidName;
	}

	public void setAidName(byte[] aidName) {
		mAidName = aidName;
	}

	public byte getRecordLength() {
		return mRecordLength;
	}

	public void setRecordLength(byte recordLength) {
		mRecordLength = recordLength;
	}

	public byte[] getRecord() {
		return mRecord;
	}

	public void setRecord(byte[] record) {
		mRecord = record;
	}

	public LDConsumeRecord() {

	}

	@Override
	public void generateFromLandiBytes(byte[] data) throws Exception {
		// The layout is [aidLen][aid bytes][recLen][record bytes], so 02 A1 B2 01 FF gives AID A1
		// B2 and record FF. A length byte of 0x80 or above is negative and throws
		// NegativeArraySizeException, and a short buffer throws BufferUnderflowException.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		byte aidLength = buffer.get();
		byte[] aidName = new byte[aidLength];
		buffer.get(aidName);
		byte recordLength = buffer.get();
		byte[] record = new byte[recordLength];
		buffer.get(record);
		// Fields are assigned only after the whole entry decodes, so a failed parse leaves the
		// object unchanged.
		this.mAidLength = aidLength;
		this.mAidName = aidName;
		this.mRecordLength = recordLength;
		this.mRecord = record;
	}

	/**
	 * 从数据中解析多条消费记录
	 */
	public static List<LDConsumeRecord> generateRecordsFromLandiBytes(byte[] data) throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		List<LDConsumeRecord> list = new ArrayList<>();
		// An empty array gives an empty list; trailing bytes that do not form a complete entry
		// make a get throw, and the list built so far is discarded.
		while (buffer.hasRemaining()) {
			byte aidLength = buffer.get();
			byte[] aidName = new byte[aidLength];
			buffer.get(aidName);
			byte recordLength = buffer.get();
			byte[] record = new byte[recordLength];
			buffer.get(record);

			LDConsumeRecord recordObj = new LDConsumeRecord();
			recordObj.setAidLength(aidLength);
			recordObj.setAidName(aidName);
			recordObj.setRecordLength(recordLength);
			recordObj.setRecord(record);
			list.add(recordObj);
		}
		return list;
	}

	public static List<LDConsumeRecordLKLDecorator> combineLDConsumeRecords(List<LDConsumeRecord> recordList) {
		// The first pass collects distinct AID names by content, not by reference, in first-seen
		// order.
		List<byte[]> list = new ArrayList<>();
		List<LDConsumeRecordLKLDecorator> resList = new ArrayList<>();
		for (LDConsumeRecord record : recordList) {
			byte[] aidName = record.getAidName();
			boolean isFound = false;
			for (int i = 0; i < list.size(); i++) {
				byte[] appName = list.get(i);
				if (Arrays.equals(aidName, appName)) {
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				list.add(aidName);
			}
		}
		// The second pass gathers, for each distinct name, every record with that name in input
		// order: AIDs A, B, A give two decorators, A with records 1 and 3 and B with record 2.
		for (byte[] appNameBytes : list) {
			List<byte[]> recordsList = new ArrayList<>();
			for (LDConsumeRecord record : recordList) {
				byte[] appName = record.getAidName();
				if (Arrays.equals(appName, appNameBytes)) {
					recordsList.add(record.getRecord());
				}

			}
			LDConsumeRecordLKLDecorator recordLKLDecorator = new LDConsumeRecordLKLDecorator(appNameBytes, recordsList);
			resList.add(recordLKLDecorator);
		}
		return resList;
	}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	protected LDConsumeRecord(Parcel in) {
        mAidLength = in.readByte();
        mAidName = in.createByteArray();
        mRecordLength = in.readByte();
        mRecord = in.createByteArray();
    }

    public static final Creator<LDConsumeRecord> CREATOR = new Creator<LDConsumeRecord>() {
        @Override
        public LDConsumeRecord createFromParcel(Parcel in) {
            return new LDConsumeRecord(in);
        }

        @Override
        public LDConsumeRecord[] newArray(int size) {
            return new LDConsumeRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mAidLength);
        dest.writeByteArray(mAidName);
        dest.writeByte(mRecordLength);
        dest.writeByteArray(mRecord);
    }

	@Override
	public byte[] toLandiBytes() {
		return null;
	}
}
