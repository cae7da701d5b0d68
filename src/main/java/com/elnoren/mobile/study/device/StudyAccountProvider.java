package com.elnoren.mobile.study.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.elnoren.core.AppContextHolder;

/**
 * This device's identity as the reader, book and punch requests send it: the device id (the
 * platform's ANDROID_ID) and the numeric unique id derived from it.
 */
public class StudyAccountProvider {

    private static final StudyAccountProvider INSTANCE = new StudyAccountProvider();

    public static StudyAccountProvider getInstance() {
        return INSTANCE;
    }

    private StudyAccountProvider() {
    }

    /** The device id; an empty string when the platform gives none. */
    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        Context context = AppContextHolder.getContext();
        String id = context != null
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        return id == null ? "" : id;
    }

    /** A non-negative number derived from the device id, as decimal text. */
    public String getUniqueId() {
        return String.valueOf(getDeviceId().hashCode() & 0x7fffffff);
    }

    /**
     * The key that opens books bound to this account. No such key is held on this client (it is
     * the book server's to issue), so this is null and a bound book stays closed.
     */
    public String getDecryptKey() {
        return null;
    }
}
