/*
 * Maps each day from today back to thirty days before to a distinct int code for sport data, and
 * finds a day again from its code.
 */
package com.landicorp.android.band.bean;

public enum LDSportDayEnum {
	/**
	 * Codes rise by one per day back, from 57120 for TODAY to 57150 for DAY_30_BEFORE.
	 */
	TODAY(57120),
	YESTERDAY(57121),
	DAY_2_BEFORE(57122),
	DAY_3_BEFORE(57123),
	DAY_4_BEFORE(57124),
	DAY_5_BEFORE(57125),
	DAY_6_BEFORE(57126),
	DAY_7_BEFORE(57127),
	DAY_8_BEFORE(57128),
	DAY_9_BEFORE(57129),
	DAY_10_BEFORE(57130),
	DAY_11_BEFORE(57131),
	DAY_12_BEFORE(57132),
	DAY_13_BEFORE(57133),
	DAY_14_BEFORE(57134),
	DAY_15_BEFORE(57135),
	DAY_16_BEFORE(57136),
	DAY_17_BEFORE(57137),
	DAY_18_BEFORE(57138),
	DAY_19_BEFORE(57139),
	DAY_20_BEFORE(57140),
	DAY_21_BEFORE(57141),
	DAY_22_BEFORE(57142),
	DAY_23_BEFORE(57143),
	DAY_24_BEFORE(57144),
	DAY_25_BEFORE(57145),
	DAY_26_BEFORE(57146),
	DAY_27_BEFORE(57147),
	DAY_28_BEFORE(57148),
	DAY_29_BEFORE(57149),
	DAY_30_BEFORE(57150);
	
	private int value;
	private LDSportDayEnum(int value) {
		this.value = value;
	}
	
	public int value() {
		return this.value;
	}
	
	/**
	 * Does a linear scan over all constants. A code outside 57120 to 57150 matches none and throws
	 * IllegalArgumentException, so callers must handle that case instead of checking for null.
	 */
	public static LDSportDayEnum fromValue(int value) {
		for (LDSportDayEnum b : LDSportDayEnum.values()) {
			if (value == b.value) {
				return b;
			}
		}
		throw new IllegalArgumentException();
	}
}
