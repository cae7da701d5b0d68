/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate.chat;

import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    public interface EMCallPushProvider {
        void onRemoteOffline(String to);
    }

    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final EMCallOptions callOptions = new EMCallOptions();
    private EMCallPushProvider pushProvider;

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    public void setPushProvider(EMCallPushProvider provider) {
        this.pushProvider = provider;
    }

    /** No call service is reachable here. */
    public void makeVoiceCall(String username) throws EMServiceNotReadyException {
        throw new EMServiceNotReadyException("call service is not reachable");
    }

    public void answerCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no active call");
    }

    public void rejectCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no active call");
    }

    public void endCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no active call");
    }

    /** The broadcast an incoming call would be announced with. */
    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.action.incomingcall";
    }
}
