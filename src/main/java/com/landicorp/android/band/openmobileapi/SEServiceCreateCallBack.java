package com.landicorp.android.band.openmobileapi;

/**
 * Hears that the secure-element service a factory made (LDSEServiceFactory) is connected and has its readers.
 */
public interface SEServiceCreateCallBack {

    void serviceConnected(SEService service);
}
