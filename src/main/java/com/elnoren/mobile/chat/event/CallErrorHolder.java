/*
 * Carries one call error value from the chat SDK's call-state listener type, set only in the
 * constructor and read back unchanged.
 */
package com.elnoren.mobile.chat.event;

import com.hyphenate.chat.EMCallStateChangeListener;

/**
 * @Description 持有通话异常对象
 */

public class CallErrorHolder {
    private EMCallStateChangeListener.CallError callError;

    public CallErrorHolder(EMCallStateChangeListener.CallError callError) {
        this.callError = callError;
    }

    public EMCallStateChangeListener.CallError getCallError() {
        return callError;
    }
}
