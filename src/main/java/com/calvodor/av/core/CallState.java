package com.calvodor.av.core;

/**
 * The states of a 1:1 call, each with its handler (CallContext): IDLE (no call), CALLING_PREPARE (dialling:
 * relay server, registration, offer, newCall, waiting for the answer), CALLED_RINGING (a call received rings),
 * CALLED_CONNECTING (answered here, dialling back), CALL_ANSWER (talking), HANGUP (ending).
 */
public enum CallState {
    IDLE, CALLING_PREPARE, CALLED_RINGING, CALLED_CONNECTING, CALL_ANSWER, HANGUP
}
