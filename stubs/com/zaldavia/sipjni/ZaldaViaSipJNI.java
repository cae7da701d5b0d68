// Stand-in for the native SIP bridge (com.zaldavia.sipjni.ZaldaViaSipJNI, backed by a shipped
// native library that is not served). Only the members CallEngine calls; there is no SIP
// server behind it, so registering and dialling fail as offline (-1) and no events arrive.
package com.zaldavia.sipjni;

public class ZaldaViaSipJNI {

    public interface StatusListener {
        void onEvent(int type, String json);
    }

    private static final int OFFLINE = -1;
    private static final ZaldaViaSipJNI INSTANCE = new ZaldaViaSipJNI();

    public static ZaldaViaSipJNI getInstance() {
        return INSTANCE;
    }

    public int rk_initialize(StatusListener listener) {
        return OFFLINE;
    }

    public int rk_register(String user, String password, int expires, String host, int port, int transport, int codecs) {
        return OFFLINE;
    }

    public int rk_unregister(int callNo) {
        return OFFLINE;
    }

    public int rk_dial(String destUid, String server, String param, int timeout) {
        return OFFLINE;
    }

    public int rk_set_callerid(String callerUsers, String callerName) {
        return OFFLINE;
    }

    public int rk_dial_direct(String localName, String localPwd, String host, int port, int transport, String destUid, String ext, int codecs) {
        return OFFLINE;
    }

    public int rk_hangup(int callNo) {
        return OFFLINE;
    }

    public int rk_answer(int callNo, String text, int codecs) {
        return OFFLINE;
    }

    public int rk_send_text(int callNo, String destUid, String server, String text) {
        return OFFLINE;
    }

    public int rk_modify_call(int callNo, String sdp) {
        return OFFLINE;
    }
}
