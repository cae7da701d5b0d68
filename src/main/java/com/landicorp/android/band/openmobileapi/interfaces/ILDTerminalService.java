package com.landicorp.android.band.openmobileapi.interfaces;

import com.landicorp.android.band.openmobileapi.service.OpenLogicalChannelResponse;
import com.landicorp.android.band.openmobileapi.service.SmartcardError;

/**
 * A terminal that holds a secure element (LDBTOMATerminal: the band's). Operations that take a SmartcardError
 * report a failure there instead of throwing.
 */
public interface ILDTerminalService {

    /** Opens a logical channel and selects seHandle as AID (the default applet when null); null on failure. */
    OpenLogicalChannelResponse internalOpenLogicalChannel(byte[] seHandle, byte P2, SmartcardError error);

    void internalCloseLogicalChannel(int channelNumber, SmartcardError error);

    byte[] internalTransmit(byte[] data, SmartcardError error);

    byte[] getAtr();

    boolean isCardPresent();

    String getSeStateChangedAction();

    void connect();

    void disconnect();

    byte[] initSE();

    void uninitSE();

    byte[] simIOExchange(int channelNumber, String filePathStr, byte[] cmd, SmartcardError error);
}
