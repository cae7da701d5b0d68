/*
 * Holds a band's long-sit reminder schedule and its midday do-not-disturb window, and converts
 * them between three forms. The first two are raw byte frames: fromBytes reads them, and
 * longSitStu2Bytes and noonbreak2Bytes produce them. The third is an Android Parcel, written by
 * writeToParcel and read back by the Parcel constructor through CREATOR. The six-byte schedule
 * frame and the five-byte noon-break frame are separate arrays, so each can be built or parsed on
 * its own. The Parcel stores the interval before the weekday byte, the reverse of the schedule
 * frame, so only each writer and its own reader must agree.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDLongSitReminder implements Parcelable {

	/** 开始时间hour */
	public  byte startTimeHour;
	/** 开始时间minute*/
	public  byte startTimeMinute;
	/** 结束时间hour*/
	public  byte endTimeHour;
	/** 结束时间minute */
	public  byte endTimeMinute;
	/** 提醒间隔 */
	public  byte reminderInterval;
	/**
	 * 提醒在星期几
	 */
	public LDWeekRepeat weekRepeate;

	/**
	 * 是否使能中午免打扰功能
	 */
	public boolean isEnableNoobreak= false;

	/** 中午免打扰开始时间hour*/
	public  byte noobreakStartTimeHour;
	/** 中午免打扰开始时间minute */
	public  byte noobreakStartTimeMinute;
	/** 中午免打扰结束时间hour*/
	public  byte noobreakEndTimeHour;
	/** 中午免打扰结束时间minute */
	public  byte noobreakEndTimeMinute;


	@Override
	public String toString() {
		return "Start Time:"+startTimeHour+":"+startTimeMinute+
				"\nEnd Time:"+endTimeHour+":"+endTimeMinute+
				"\nInterval Time:"+reminderInterval+"minute"+
				"\nEnable Noonbreak= "+isEnableNoobreak+
				"\nNoonbreak Start Time:"+noobreakStartTimeHour+":"+noobreakStartTimeMinute+
				"\nNoonbreak End Time:"+noobreakEndTimeHour+":"+noobreakEndTimeMinute;
	}

	/**
	 * Builds a reminder from a schedule frame and an optional noon-break frame. The schedule frame
	 * is ordered start hour, start minute, end hour, end minute, weekday byte, interval. Returns
	 * null when datas is null or not exactly six bytes, or when noonbreakDatas is given but is not
	 * exactly five bytes. Without noon-break bytes, the result keeps isEnableNoobreak false and
	 * all noon-break times zero.
	 */
	public static LDLongSitReminder fromBytes(byte [] datas, byte[] noonbreakDatas){
		LDLongSitReminder longSitStu = null;
		if(datas != null && datas.length==6){
			// The second frame's length is checked before anything is built, so a wrong-sized
			// noon-break frame rejects the whole parse, while a null one is accepted.
			if(noonbreakDatas != null && noonbreakDatas.length != 5){
				return null;
			}
			longSitStu = new LDLongSitReminder();
			longSitStu.startTimeHour = datas[0];
			longSitStu.startTimeMinute = datas[1];
			longSitStu.endTimeHour = datas[2];
			longSitStu.endTimeMinute = datas[3];
			longSitStu.weekRepeate = LDWeekRepeat.fromeByte(datas[4]);
			longSitStu.reminderInterval = datas[5];
			if(noonbreakDatas != null){
				// Any non-zero first byte counts as enabled, so 0x01 and 0xFF both give true.
				longSitStu.isEnableNoobreak = noonbreakDatas[0]==0?false:true;
				longSitStu.noobreakStartTimeHour = noonbreakDatas[1];
				longSitStu.noobreakStartTimeMinute = noonbreakDatas[2];
				longSitStu.noobreakEndTimeHour = noonbreakDatas[3];
				longSitStu.noobreakEndTimeMinute = noonbreakDatas[4];
			}
		}
		return longSitStu;
	}

	/**
	 * Inverse of the first argument of fromBytes, in the same six-byte order; weekRepeate must be
	 * set first because its toByte is called here.
	 */
	public byte[] longSitStu2Bytes(){
		return new byte[]{
				startTimeHour,
				startTimeMinute,
				endTimeHour,
				endTimeMinute,
				weekRepeate.toByte(),
				reminderInterval
		};
	}

	/**
	 * Inverse of the second argument of fromBytes; the enable flag is always written as exactly 1
	 * or 0.
	 */
	public byte[] noonbreak2Bytes(){
		return new byte[]{
				(byte) (isEnableNoobreak?1:0),
				noobreakStartTimeHour,
				noobreakStartTimeMinute,
				noobreakEndTimeHour,
				noobreakEndTimeMinute
		};
	}

	public LDLongSitReminder() {

	}

	public void setStartTime(byte hour,byte minute){
		this.startTimeHour = hour;
		this.startTimeMinute = minute;
	}

	public void setEndTime(byte hour,byte minute){
		this.endTimeHour = hour;
		this.endTimeMinute = minute;
	}

	public void setNoobreakStartTime(byte hour,byte minute){
		this.noobreakStartTimeHour = hour;
		this.noobreakStartTimeMinute = minute;
	}

	public void setNoobreakEndTime(byte hour,byte minute){
		this.noobreakEndTimeHour = hour;
		this.noobreakEndTimeMinute = minute;
	}

	/**
	 * Reads eleven bytes in the exact order writeToParcel writes them. Changing one side without
	 * the other shifts every later field; for example, the interval would then be read as the
	 * weekday byte.
	 */
	public LDLongSitReminder(Parcel in){
		this.startTimeHour = in.readByte();
		this.startTimeMinute = in.readByte();
		this.endTimeHour = in.readByte();
		this.endTimeMinute = in.readByte();
		this.reminderInterval = in.readByte();
		this.weekRepeate = LDWeekRepeat.fromeByte(in.readByte());
		this.isEnableNoobreak = in.readByte()==0?false:true;
		this.noobreakStartTimeHour = in.readByte();
		this.noobreakStartTimeMinute = in.readByte();
		this.noobreakEndTimeHour = in.readByte();
		this.noobreakEndTimeMinute = in.readByte();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.startTimeHour);
		dest.writeByte(this.startTimeMinute);
		dest.writeByte(this.endTimeHour);
		dest.writeByte(this.endTimeMinute);
		dest.writeByte(this.reminderInterval);
		// weekRepeate must be non-null here, just as in longSitStu2Bytes.
		dest.writeByte(this.weekRepeate.toByte());
		dest.writeByte((byte)(this.isEnableNoobreak?1:0));
		dest.writeByte(this.noobreakStartTimeHour);
		dest.writeByte(this.noobreakStartTimeMinute);
		dest.writeByte(this.noobreakEndTimeHour);
		dest.writeByte(this.noobreakEndTimeMinute);
	}

	public static final Creator<LDLongSitReminder> CREATOR = new Creator<LDLongSitReminder>() {
		@Override
		public LDLongSitReminder createFromParcel(Parcel in) {
			return new LDLongSitReminder(in);
		}

		@Override
		public LDLongSitReminder[] newArray(int size) {
			return new LDLongSitReminder[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

}
