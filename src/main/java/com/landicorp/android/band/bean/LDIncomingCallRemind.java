/*
 * Pairs a call state from the nested IncomingCallState enum with a message string.
 */
package com.landicorp.android.band.bean;

/**
 * 类描述：来电提醒<br>
 */
public class LDIncomingCallRemind {
    private IncomingCallState state;
    private String message;

    public static enum IncomingCallState {
        STATE_INCOMING, //来电到达
        STATE_ACCEPT, //手机已接听
        STATE_MISSED, //手机未接听
        SATAE_REJECT; //手机已拒绝
    }
}
