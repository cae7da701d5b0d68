/*
 * Maps each day from today back to thirty days before to a distinct int code, and looks a day up
 * again from its code.
 */
package com.landicorp.android.band.bean;

public enum LDSleepDayEnum {
	/**
	 * Codes rise by one per day back, from 57152 for TODAY to 57182 for DAY_30_BEFORE.
	 */
	TODAY(57152),
	YESTERDAY(57153),
	DAY_2_BEFORE(57154),
	DAY_3_BEFORE(57155),
	DAY_4_BEFORE(57156),
	DAY_5_BEFORE(57157),
	DAY_6_BEFORE(57158),
	DAY_7_BEFORE(57159),
	DAY_8_BEFORE(57160),
	DAY_9_BEFORE(57161),
	DAY_10_BEFORE(57162),
	DAY_11_BEFORE(57163),
	DAY_12_BEFORE(57164),
	DAY_13_BEFORE(57165),
	DAY_14_BEFORE(57166),
	DAY_15_BEFORE(57167),
	DAY_16_BEFORE(57168),
	DAY_17_BEFORE(57169),
	DAY_18_BEFORE(57170),
	DAY_19_BEFORE(57171),
	DAY_20_BEFORE(57172),
	DAY_21_BEFORE(57173),
	DAY_22_BEFORE(57174),
	DAY_23_BEFORE(57175),
	DAY_24_BEFORE(57176),
	DAY_25_BEFORE(57177),
	DAY_26_BEFORE(57178),
	DAY_27_BEFORE(57179),
	DAY_28_BEFORE(57180),
	DAY_29_BEFORE(57181),
	DAY_30_BEFORE(57182);
	
	private int value;
	private LDSleepDayEnum(int value) {
		this.value = value;
	}
	
	public int value() {
		return this.value;
	}
	
	/**
	 * Does a linear scan over all constants. A code outside 57152 to 57182 matches none and throws
	 * IllegalArgumentException instead of returning null.
	 */
	public static LDSleepDayEnum fromValue(int value) {
		for (LDSleepDayEnum b : LDSleepDayEnum.values()) {
			if (value == b.value) {
				return b;
			}
		}
		throw new IllegalArgumentException();
	}
}
