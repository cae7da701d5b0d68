package com.landicorp.android.band.interfaces;

/**
 * A record that travels to and from the band in the band's byte format: it writes itself as bytes
 * and fills itself from bytes read from the band.
 */
public interface LDTransferProtocol {

    byte[] toLandiBytes();

    void generateFromLandiBytes(byte[] data) throws Exception;
}
