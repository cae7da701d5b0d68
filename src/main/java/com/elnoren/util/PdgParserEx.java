package com.elnoren.util;

import android.util.Log;

import com.elnoren.reader.document.BookCertInfo;

/**
 * Java side of the native page-image decoder of PDG/PDZ books. The native library is not part of
 * this tree; until it is present, every call throws {@link UnsatisfiedLinkError}.
 */
public class PdgParserEx {

    public static final String LIBRARY = "pdgparser";

    static {
        try {
            System.loadLibrary(LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            Log.w("PdgParserEx", "native library " + LIBRARY + " is not available");
        }
    }

    /** 1 fits the page to the width, 2 to the height. */
    public native void setZoomType(int zoomType);

    public native void setOutputWidth(int width);

    public native void setOutputHeight(int height);

    public native void Clear();

    public native String getBindingInfo(String pageFile);

    public native void setBindingInfo(String bindingInfo);

    public native void setDid(String deviceId);

    public native void setUserName(String userName);

    /** The decoded image of a page of a PDG file, or null. */
    public native byte[] parsePdg1Buffer(String path, int pageType, int pageNo, int[] bindingNumbers, int[] opTypes);

    /** The decoded image of a page of a PDZ file, or null. */
    public native byte[] parsePdzBuffer(String path, String bookKey, int pageType, int pageNo, int width, int height);

    /** Certificate of an encrypted PDF, filled into an object of the named class. */
    public native BookCertInfo getCertEx(String path, String type, String key, String version, String mode, String certClass);

    /** Writes the decrypted PDF of path to target; returns 0 on success. */
    public native int getOutputFileEx(String path, String target, String certXml);
}
