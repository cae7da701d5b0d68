package com.landicorp.liu.comm.api;

/** Told how a file download to the band over the link ends; the command machine reports -1 when no link is open. */
public interface DownloadCallback {
    void onDownloadError(int errorCode);
}
