package com.calvodor.av.core;

/** Request types of the call module's server requests. */
public final class CallApiType {
    public static final int GET_RS = 201;
    public static final int NEW_CALL = 202;
    public static final int FINISH_CALL = 203;

    private CallApiType() {
    }
}
