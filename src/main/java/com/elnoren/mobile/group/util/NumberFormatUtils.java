/*
 * Formats counts of 10000 and up in units of 万 with one decimal place.
 */
package com.elnoren.mobile.group.util;

public class NumberFormatUtils {
    public static String formatCount(int count) {
        if (count >= 10000) {
            // Example: 12345 / 1000 = 12, and 12 % 10 is not 0, so the result is "1.2万". 20000
            // gives 20 and then "2万". Counts below 10000 are returned as plain digits.
            count /= 1000;
            if (count % 10 == 0) {
                return count / 10 + "万";
            }
            return (double) count / 10D + "万";
        }
        return count + "";
    }
}
