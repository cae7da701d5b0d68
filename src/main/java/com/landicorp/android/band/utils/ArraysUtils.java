package com.landicorp.android.band.utils;

/** Array helpers of the band services. */
public class ArraysUtils {

	/** first followed by second, in a new array. */
	public static byte[] mergeByteArray(byte[] first, byte[] second) {
		byte[] ret = new byte[first.length + second.length];
		System.arraycopy(first, 0, ret, 0, first.length);
		System.arraycopy(second, 0, ret, first.length, second.length);
		return ret;
	}
}
