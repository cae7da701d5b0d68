package com.gartetor.util;

/**
 * A request that reached the server but did not succeed (e.g. a status other than 200).
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
