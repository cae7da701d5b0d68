package com.gartetor.image.loader;

/**
 * Why an image failed to load: the kind of failure (IO_ERROR, DECODING_ERROR, NETWORK_DENIED,
 * OUT_OF_MEMORY, UNKNOWN) as the message, and the underlying cause when there is one.
 */
public class LoadingException extends Exception {

    public LoadingException(String type, Throwable cause) {
        super(type, cause);
    }
}
