package com.gartetor;

/**
 * Switches of features users can start themselves.
 */
public class Config {

    /** Whether users may create groups from the group list. */
    public static final boolean ENABLE_CREATE_GROUP = true;

    private Config() {
    }
}
