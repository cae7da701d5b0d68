package com.landicorp.android.band.interfaces;

/**
 * Told how a band firmware update goes: its progress, its end, or the error that stopped it.
 */
public interface LDUpdateFirmwareListener {

    void updateProgress(int progress);

    void updateComplete();

    void updateError(int errorCode);
}
