package com.elnoren.util;

import android.util.Log;

/**
 * Java side of the native reader of PDZ books and their page index. The native library is not
 * part of this tree; until it is present, every call throws {@link UnsatisfiedLinkError}.
 */
public class pdzParser {

    public static final String LIBRARY = "pdzparser";

    static {
        try {
            System.loadLibrary(LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            Log.w("pdzParser", "native library " + LIBRARY + " is not available");
        }
    }

    /** Opens the book file; returns 0 on success. */
    public native int StartPdf(String path, String userName, String password, int[] bindingNumbers, int[] opTypes, String cachePath);

    public native void EndPdf();

    public native void SetBookAuth(String authCode);

    public native void setBindingInfo(String bindingInfo);

    public native void setUserName(String userName);

    public native void setDid(String deviceId);

    /** The book's certificate for the user and device, or null. */
    public native String getCert(String path, String uid, String deviceId);

    public native String getMetaData();

    /** Page counts of the open book by page type. */
    public native int[] getPageInfo();

    /** Page counts by page type, read from the book's index file. */
    public native int[] getPdgPageInfo(String infoRuleFile);

    public native String getPdgFileName(String infoRuleFile, int pageType, int pageNo);

    public native int getNumberInFile(int pageType, int pageNo);

    public native String getInFileName(int pageType, int pageNo);

    /** Makes the page ready to be read; returns 0 on success. */
    public native int preparePage(int pageType, int pageNo);
}
