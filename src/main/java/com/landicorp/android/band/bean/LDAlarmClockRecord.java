/*
 * Models one alarm: slot id, hour, minute, on/off flag, title and weekday repeat mask. It travels
 * between components as a Parcelable and is exchanged with the device in a compact layout.
 * toLandiBytes and generateFromLandiBytes mirror each other: two time bytes, one repeat byte whose
 * top bit is the on flag, one title length byte, then the GBK title. The slot id travels only in
 * the parcel, never in the device bytes.
 */
package com.landicorp.android.band.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.landicorp.android.band.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 闹钟参数
 */
public class LDAlarmClockRecord implements Parcelable, LDTransferProtocol {
	private final String TAG = getClass().getSimpleName();
	private byte hour;
	private byte minute;
	private boolean isOpen;
	private String title;
	private LDWeekRepeat alarmClockRepeats;
	private LDAlarmIdEnum index;

	public LDAlarmClockRecord() {
	}

	@Override
	public String toString() {
		// Throws NullPointerException when no repeat mask is set, since alarmClockRepeats is
		// dereferenced.
		return "id ="+index+"\ntime = " + hour+":"+minute+"\n"+"isOpen = " + isOpen + "\n"+"title = "
				+ title + alarmClockRepeats.toString();
	}

	/**
	 * Field order must match writeToParcel exactly: hour, minute, flag, title, repeat byte, slot
	 * id value.
	 */
	protected LDAlarmClockRecord(Parcel in) {
		hour = in.readByte();
		minute = in.readByte();
		isOpen = in.readByte() != 0;
		title = in.readString();
		alarmClockRepeats = LDWeekRepeat.fromeByte(in.readByte());
		// fromValue throws IllegalArgumentException for an int that matches no slot.
		index = LDAlarmIdEnum.fromValue(in.readInt());
	}

	public byte getHour() {
		return hour;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public byte getMinute() {
		return minute;
	}

	public void setMinute(byte minute) {
		this.minute = minute;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public LDWeekRepeat getAlarmClockRepeats() {
		return alarmClockRepeats;
	}

	public void setAlarmClockRepeats(LDWeekRepeat alarmClockRepeats) {
		this.alarmClockRepeats = alarmClockRepeats;
	}

	@SuppressLint("NewApi")
	@Override
	public byte[] toLandiBytes() {

		// A null or empty title encodes as a zero length byte with no title bytes after it.
		byte[] data = null;
		int size = 0;
		if (!TextUtils.isEmpty(title)) {
			try {
				data = title.getBytes("GBK");
				size = data.length;
			} catch (UnsupportedEncodingException e) {
				// If GBK is unavailable the method returns null rather than a partial record.
				return null;
			}
		}
		// The 4 fixed bytes are two time bytes, the repeat byte and the length byte.
		ByteBuffer bBuff = ByteBuffer.allocate(4 + size);
		// Hour 7 and minute 30 format to "0730", which hex2byte turns into the two time bytes.
		byte[] timeData = ByteUtils.hex2byte(String.format("%02d%02d", hour,
				minute));
		bBuff.put(timeData);
		byte repeat = alarmClockRepeats.toByte();
		// Bit 0x80 of the repeat byte carries the on flag; for example, mask 0x1F with the alarm
		// on is sent as 0x9F.
		if (isOpen) {
			bBuff.put((byte) (0x80 | repeat));
		} else {
			bBuff.put(repeat);
		}
		// Only the low 8 bits of the length are kept, matching the unsigned read in the decoder.
		bBuff.put((byte) (size & 0xFF));
		if (data != null) {
			bBuff.put(data);
		}
		return bBuff.array();
	}

	@SuppressLint("NewApi")
	@Override
	public void generateFromLandiBytes(byte[] data) throws Exception {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		
		byte[] hourByte = new byte[1];
		hourByte[0] = byteBuffer.get();
		String hourStr = ByteUtils.byteArray2HexString(hourByte);
		
		byte[] minuteByte = new byte[1];
		minuteByte[0] = byteBuffer.get();
		String minuteStr = ByteUtils.byteArray2HexString(minuteByte);
		
		// Each time byte is printed as hex digits and parsed as decimal, so a byte shown as "30"
		// becomes minute 30, reversing the encoding.
		hour = Byte.parseByte(hourStr);
		minute = Byte.parseByte(minuteStr);
		byte repeat = byteBuffer.get();
		// The whole repeat byte, on bit included, is handed to fromeByte.
		alarmClockRepeats = LDWeekRepeat.fromeByte(repeat);

		if ((repeat&0x80)==0x80) {
			isOpen = true;
		} else {
			isOpen = false;
		}
		// The length byte is read as unsigned, so titles of 128 to 255 bytes decode correctly.
		int size = byteBuffer.get() & 0xFF;
		// If fewer bytes remain than the length claims, the title keeps its previous value.
		if (byteBuffer.remaining() >= size) {
			byte[] titleByte = new byte[size];
			byteBuffer.get(titleByte);
			title = new String(titleByte, "GBK");
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(hour);
		dest.writeByte(minute);
		dest.writeByte((byte) (isOpen ? 1 : 0));
		dest.writeString(title);
		dest.writeByte(alarmClockRepeats.toByte());
		// index.value is read directly, so a record with no slot id throws NullPointerException
		// here.
		dest.writeInt(index.value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each alarm slot maps to a fixed int code; fromValue finds the slot for a code by linear
	 * search.
	 */
	public enum LDAlarmIdEnum {
		ALARM1(0xDF60), ALARM2(0xDF61), ALARM3(0xDF62), ALARM4(0xDF63), ALARM5(
				0xDF64);
		private int value;

		LDAlarmIdEnum(int val) {
			this.value = val;
		}

		public int value() {
			return value;
		}

		public static LDAlarmIdEnum fromValue(int value) {
			for (LDAlarmIdEnum iEnum : LDAlarmIdEnum.values()) {
				if (value == iEnum.value) {
					return iEnum;
				}
			}
			throw new IllegalArgumentException();
		}

	}

	public LDAlarmIdEnum getIndex() {
		return index;
	}

	public void setIndex(LDAlarmIdEnum index) {
		this.index = index;
	}

	public static final Creator<LDAlarmClockRecord> CREATOR = new Creator<LDAlarmClockRecord>() {
		@Override
		public LDAlarmClockRecord createFromParcel(Parcel in) {
			return new LDAlarmClockRecord(in);
		}

		@Override
		public LDAlarmClockRecord[] newArray(int size) {
			return new LDAlarmClockRecord[size];
		}
	};
}
