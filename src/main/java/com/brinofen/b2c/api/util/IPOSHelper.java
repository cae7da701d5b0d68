package com.brinofen.b2c.api.util;

/**
 * The IPOS server's request URLs. The code states no address for that server, so none is given: without one no
 * update check or SSO request goes out (the client then pays with the IPOS app already installed, and SSO
 * answers that the service is busy).
 */
public class IPOSHelper {

    /** The IPOS server's base URL: stated nowhere in the code. */
    private static final String SERVER = null;

    /** The update check for the installed IPOS version (which the request carries); null while no server is known. */
    public static String getNewVerRequestUrl(String installedVersion) {
        return SERVER;
    }

    /** The SSO login request; null while no server is known. */
    public static String getSSOLoginRequestUrl() {
        return SERVER;
    }
}
