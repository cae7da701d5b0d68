/*
 * Holds four int settings for a sitting reminder: start time, end time, repeat count and repeat
 * interval. Each has a getter and setter, and the class also has a static factory and a method for
 * converting to bytes.
 */
package com.landicorp.android.band.bean;

public class LDSittingRemind {

	public int getRemindStartTime() {
		return remindStartTime;
	}

	public void setRemindStartTime(int remindStartTime) {
		this.remindStartTime = remindStartTime;
	}

	public int getRemindEndTime() {
		return remindEndTime;
	}

	public void setRemindEndTime(int remindEndTime) {
		this.remindEndTime = remindEndTime;
	}

	public int getRemindRepeateCount() {
		return remindRepeateCount;
	}

	public void setRemindRepeateCount(int remindRepeateCount) {
		this.remindRepeateCount = remindRepeateCount;
	}

	public int getRemindRepeatenterval() {
		return remindRepeatenterval;
	}

	public void setRemindRepeatenterval(int remindRepeatenterval) {
		this.remindRepeatenterval = remindRepeatenterval;
	}

	private int remindStartTime;
	private int remindEndTime;
	private int remindRepeateCount;
	private int remindRepeatenterval;

	/**
	 * Returns a new instance whose four fields are all set to 0; the values come from no part of
	 * the given array.
	 */
	public static  LDSittingRemind createByLaKaLaData(byte[] data) {
		LDSittingRemind s = new LDSittingRemind();
		s.remindStartTime = 0;
		s.remindEndTime = 0;
		s.remindRepeateCount = 0;
		s.remindRepeatenterval = 0;
		return s;
	}

	public byte[] parseToLandiData() {
		return null;
	}
	
}
