package com.landicorp.android.band.interfaces;

/**
 * Told how a band's Bluetooth connection goes: connected or not, lost, reconnected or not, and
 * Bluetooth switched off.
 */
public interface BandBtStateListener {

    void onConnectBandSucc();

    void onConnectBandFail();

    void onBTSwitchOff();

    void onBandDisconnect();

    void onBandReconnectSucc();

    void onBandReconnectFail();
}
