package com.landicorp.bandBase;

/**
 * Hears a band command's failure: the band's return code (or a frame check's 0xFFF1 to 0xFFF4)
 * and its description.
 */
public interface OnErrorListener {
    void onError(int errCode, String errDesc);
}
