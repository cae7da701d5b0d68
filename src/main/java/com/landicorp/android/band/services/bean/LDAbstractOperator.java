package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * One command to the band service. The controller sends it only when isLegal() holds: it builds
 * the request with createMessage(), sends it and waits for the reply, then hands the reply to
 * processMessage(), from which the operator keeps its results for the caller to read.
 */
public abstract class LDAbstractOperator {

    /** Whether the operator's input is complete and valid, so the command may be sent. */
    public abstract boolean isLegal();

    /** The request message of this command. */
    public abstract Message createMessage();

    /** Reads the command's results from the service's reply. */
    public abstract void processMessage(Message msg);
}
