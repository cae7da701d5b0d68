/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate.chat.adapter;

public class EMACallSession {
    public enum EndReason { HANGUP, NORESPONSE, REJECT, BUSY, FAIL }
}
