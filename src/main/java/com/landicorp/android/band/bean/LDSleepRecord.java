/*
 * Decodes one day of sleep data from the band's byte format into a dated list of timed sleep
 * phases, and parcels that result. generateFromLandiBytes reads a date header and then 3-byte
 * entries, each giving a status and a start time. It closes each entry at the start of the next
 * and the last at 24:00. The nested LDSleepRecordItem and LDSleepStatus types parcel themselves,
 * so a record parcels through writeTypedList.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.interfaces.LDTransferProtocol;
import com.landicorp.android.band.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class LDSleepRecord implements Parcelable, LDTransferProtocol{

	/**
	 * The date fields stay 0 until generateFromLandiBytes or a setter assigns them.
	 */
	private short mYear = 0;
	private byte mMonth = 0;
	private byte mDayOfMonth = 0;
	/**
	 * Starts as an empty list so that toString can run before any parse.
	 */
	private List<LDSleepRecordItem> mSleepRecordItems = new ArrayList<LDSleepRecord.LDSleepRecordItem>();
	public LDSleepRecord() {
		
	}
	
	
	
	/**
	 * Prints a date line, then one line per item in the form start ~ end followed by the status
	 * name in angle brackets, such as "22:30 ~ 23:10<SLEEP_STATUS_LIGHT>". Minutes print without
	 * zero padding, so 7 shows as "7", not "07".
	 */
	@Override
	public String toString() {
		String msg = "Date:" + mYear + "-" + mMonth + "-" + mDayOfMonth + "\n";
		for(LDSleepRecordItem item : mSleepRecordItems) {
			msg += item.getStartHour() + ":" + item.getStartMinute() + " ~ " + item.getEndHour() + ":" + item.getEndMinute() + "<" + item.getSleepStatus() +  ">\n";
		}
		return msg;
	}



	public short getYear() {
		return mYear;
	}

	public void setYear(short year) {
		this.mYear = year;
	}

	public byte getMonth() {
		return mMonth;
	}

	public void setMonth(byte month) {
		this.mMonth = month;
	}

	public byte getDayOfMonth() {
		return mDayOfMonth;
	}

	public void setDayOfMonth(byte dayOfMonth) {
		this.mDayOfMonth = dayOfMonth;
	}

	public List<LDSleepRecordItem> getSleepRecordItems() {
		return mSleepRecordItems;
	}

	public void setSleepRecordItems(List<LDSleepRecordItem> sleepRecordItems) {
		this.mSleepRecordItems = sleepRecordItems;
	}



	@Override
	public byte[] toLandiBytes() {
		return null;
	}


	/**
	 * Expects a 2-byte year, a month byte, a day byte and one more byte, followed by 3-byte
	 * entries of status, start hour and start minute. If the remaining bytes aren't a multiple of
	 * 3, a buffer read throws BufferUnderflowException, which goes to the caller.
	 */
	@Override
	public void generateFromLandiBytes(byte[] data) throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		byte[] yearDatas = new byte[2];
		buffer.get(yearDatas);
		short year = ByteUtils.bytesToShort(yearDatas);
		byte month = buffer.get();
		byte dayOfMonth = buffer.get();
		// Reading this byte moves the buffer to offset 5, where the entries begin. The number of
		// entries read depends on the bytes remaining, not on this value.
		byte sleepRecordItemSize = buffer.get();
		List<LDSleepRecordItem> sleepRecordItems = new ArrayList<LDSleepRecordItem>();
		LDSleepRecordItem lastSleepRecordItem = null;
		while(buffer.hasRemaining()) {
			LDSleepRecordItem sleepRecordItem = new LDSleepRecordItem();
			byte status = buffer.get();
			byte startHour = buffer.get();
			byte startMinute = buffer.get();
			// Unknown status bytes don't fail; LDSleepStatus.valueOf maps them to
			// SLEEP_STATUS_START.
			sleepRecordItem.setSleepStatus(LDSleepStatus.valueOf(status));
			sleepRecordItem.setStartHour(startHour);
			sleepRecordItem.setStartMinute(startMinute);
			sleepRecordItems.add(sleepRecordItem);
			// Each entry ends where the next one starts. For example, entries at 22:30 and 23:10
			// make the first run from 22:30 to 23:10.
			if (lastSleepRecordItem != null) {
				lastSleepRecordItem.setEndHour(startHour);
				lastSleepRecordItem.setEndMinute(startMinute);
			}
			lastSleepRecordItem = sleepRecordItem;
		}
		// The final entry has no successor, so it is closed at 24:00; with the example above, the
		// 23:10 entry runs to 24:00.
		if (sleepRecordItems.size() > 0 && lastSleepRecordItem != null) {
			lastSleepRecordItem.setEndHour((byte)24);
			lastSleepRecordItem.setEndMinute((byte)0);
		}
		// The fields are assigned only after the whole buffer has parsed, so an exception part-way
		// through leaves this record's earlier values unchanged.
		this.mYear = year;
		this.mMonth = month;
		this.mDayOfMonth = dayOfMonth;
		this.mSleepRecordItems = sleepRecordItems;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The year is written as an int and cast back to short in the Parcel constructor. Both sides
	 * must keep the order year, month, day, items.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mYear);
		dest.writeByte(this.mMonth);
		dest.writeByte(this.mDayOfMonth);
		dest.writeTypedList(this.mSleepRecordItems);
	}
	protected LDSleepRecord(Parcel in) {
		this.mYear = (short) in.readInt();
		this.mMonth = in.readByte();
		this.mDayOfMonth = in.readByte();
		this.mSleepRecordItems = in.createTypedArrayList(LDSleepRecordItem.CREATOR);
	}
	public static final Parcelable.Creator<LDSleepRecord> CREATOR = new Parcelable.Creator<LDSleepRecord>() {
		public LDSleepRecord createFromParcel(Parcel source) {
			return new LDSleepRecord(source);
		}

		public LDSleepRecord[] newArray(int size) {
			return new LDSleepRecord[size];
		}
	};

	/**
	 * One sleep phase: a status plus start and end hour and minute, each stored in a byte. Its
	 * Parcel constructor reads the fields in the same order writeToParcel writes them.
	 */
	public static class LDSleepRecordItem implements Parcelable{
		private LDSleepStatus SleepStatus;
		private byte mStartHour;
		private byte mStartMinute;
		private byte mEndHour;
		private byte mEndMinute;

		public LDSleepStatus getSleepStatus() {
			return SleepStatus;
		}

		public void setSleepStatus(LDSleepStatus sleepStatus) {
			this.SleepStatus = sleepStatus;
		}

		public byte getStartHour() {
			return mStartHour;
		}

		public void setStartHour(byte mStartHour) {
			this.mStartHour = mStartHour;
		}

		public byte getStartMinute() {
			return mStartMinute;
		}

		public void setStartMinute(byte mStartMinute) {
			this.mStartMinute = mStartMinute;
		}

		public byte getEndHour() {
			return mEndHour;
		}

		public void setEndHour(byte mEndHour) {
			this.mEndHour = mEndHour;
		}

		public byte getEndMinute() {
			return mEndMinute;
		}

		public void setEndMinute(byte mEndMinute) {
			this.mEndMinute = mEndMinute;
		}

		public LDSleepRecordItem() {

		}
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeParcelable records the status's class along with its int value, which is why
			// the constructor below passes the enum's class loader to readParcelable.
			dest.writeParcelable(this.SleepStatus, flags);
			dest.writeByte(this.mStartHour);
			dest.writeByte(this.mStartMinute);
			dest.writeByte(this.mEndHour);
			dest.writeByte(this.mEndMinute);
		}

		protected LDSleepRecordItem(Parcel in) {
			this.SleepStatus = in.readParcelable(LDSleepStatus.class.getClassLoader());
			this.mStartHour = in.readByte();
			this.mStartMinute = in.readByte();
			this.mEndHour = in.readByte();
			this.mEndMinute = in.readByte();
		}

		public static final Parcelable.Creator<LDSleepRecordItem> CREATOR = new Parcelable.Creator<LDSleepRecordItem>() {
			public LDSleepRecordItem createFromParcel(Parcel source) {
				return new LDSleepRecordItem(source);
			}

			public LDSleepRecordItem[] newArray(int size) {
				return new LDSleepRecordItem[size];
			}
		};
	}
	
	
	
	/**
	 * The constants are not declared in value order: LIGHT is 0x02 but comes before DEEP at 0x01.
	 * Parcelling and parsing use mValue, never the ordinal, so reordering constants won't change
	 * the data.
	 */
	public enum LDSleepStatus implements Parcelable{
		SLEEP_STATUS_START(0x00),
		SLEEP_STATUS_LIGHT(0x02),
		SLEEP_STATUS_DEEP(0x01),
		SLEEP_STATUS_END(0x03),
		SLEEP_STATUS_TAKE_OFF(0x04);
		private int mValue;
		LDSleepStatus(int value) {
			this.mValue = value;
		}

		public static final Creator<LDSleepStatus> CREATOR = new Creator<LDSleepStatus>() {
			public LDSleepStatus createFromParcel(Parcel source) {
				// Reads the int written by writeToParcel and maps it through valueOf(int), so an
				// unknown value comes back as SLEEP_STATUS_START.
				return valueOf(source.readInt());
			}
			public LDSleepStatus[] newArray(int size) {
				return new LDSleepStatus[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.mValue);
		}
		
		public int getValue() {
			return mValue;
		}
		public void setValue(int value) {
			this.mValue = value;
		}
		/**
		 * This overloads the enum's built-in valueOf(String). Values 0x00 to 0x04 map to their
		 * matching constants, and both 0x03 and 0x05 map to SLEEP_STATUS_END. Any other value
		 * falls to the default and gives SLEEP_STATUS_START, so a status of 5 comes back with
		 * value 3.
		 */
		public static LDSleepStatus valueOf(int value) {
			LDSleepStatus sleepStatus = SLEEP_STATUS_START;
			switch(value) {
			case 0x00:
			default:
				sleepStatus = SLEEP_STATUS_START;
				break;
			case 0x01:
				sleepStatus = SLEEP_STATUS_DEEP;
				break;
			case 0x02:
				sleepStatus = SLEEP_STATUS_LIGHT;
				break;
			case 0x03:
				sleepStatus = SLEEP_STATUS_END;
				break;
			case 0x04:
				sleepStatus = SLEEP_STATUS_TAKE_OFF;
				break;
			case 0x05:
				sleepStatus = SLEEP_STATUS_END;
				break;
			}
			return sleepStatus;
		}
	}
}
