package com.elnoren.email.utils;

import android.text.TextUtils;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Mail address lists as the mail cache stores them: one comma-separated string per list.
 */
public class AddressUtils {

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim());
    }

    /**
     * Parses a stored list; an empty or unreadable list gives null.
     */
    public static InternetAddress[] parseAddresses(String addresses) {
        if (isEmpty(addresses)) {
            return null;
        }
        try {
            return InternetAddress.parse(addresses, false);
        } catch (AddressException e) {
            LogUtil.log("AddressUtils", e.toString());
            return null;
        }
    }

    public static String toAddressString(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return "";
        }
        return InternetAddress.toString(addresses);
    }
}
