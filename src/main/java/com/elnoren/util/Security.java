package com.elnoren.util;

import android.util.Log;

/**
 * Java side of the native book-rights codes (binding of a reader to a user or library). The
 * native library is not part of this tree; until it is present, every call throws
 * {@link UnsatisfiedLinkError}.
 */
public class Security {

    public static final String LIBRARY = "security";

    static {
        try {
            System.loadLibrary(LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            Log.w("Security", "native library " + LIBRARY + " is not available");
        }
    }

    public native String BindingInfo(String regCode, int noteTakerType);

    public native String UlibInfo(String libInfo, String userName, String noteTakerType);

    public native String MakeAuthCodeV2(String source);
}
