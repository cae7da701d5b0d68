package com.calvodor.av.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One event of a call, handed to the handler of the call's current state. type: 0 local SDP gathered, 1 RMC,
 * 2 and 3 RJC, 5 ASR, 10 registration result, 11 answered, 14 ICE failure, 20 registration timeout, 21 answer
 * timeout, 30 get the relay server, 31 answer from the screen, 32 hang up or reject from the screen.
 * Values travel under keys (key_rmc_msg, key_rjc_msg, key_rmc_asr, key_register_event).
 */
public class CallEvent {
    public int type;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public Object get(String key) {
        return values.get(key);
    }

    public CallEvent put(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
