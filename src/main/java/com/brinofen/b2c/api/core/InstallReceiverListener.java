package com.brinofen.b2c.api.core;

/**
 * Hears that the IPOS app (com.brinofen.ipos2) was installed (true) or removed (false).
 */
public interface InstallReceiverListener {

    void notifyInstallState(boolean isInstalled);
}
