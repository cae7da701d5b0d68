/*
 * Stand-in for the hyphenate IM SDK (not served): 1:1 voice calls as signals through the server stand-in's IM
 * service ("ring", "answer", "reject", "busy", "end" to the peer). A ring that arrives is announced with the
 * incoming-call broadcast (extras "from" and "type"); the peer's answers are told to the call state listeners.
 */
package com.hyphenate.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    public interface EMCallPushProvider {
        void onRemoteOffline(String to);
    }

    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final EMCallOptions callOptions = new EMCallOptions();
    private EMCallPushProvider pushProvider;
    /** The other side of the call going on (rung, ringing or talking), or null. */
    private volatile String peer;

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

    /**
     * Rings the user: CONNECTING once the IM service took the ring; a user not logged in to it is offline
     * (DISCONNECTED, ERROR_UNAVAILABLE, and the push provider is told when pushes are asked for).
     */
    public void makeVoiceCall(final String username) throws EMServiceNotReadyException {
        if (!EMClient.getInstance().isLoggedInBefore() || peer != null) {
            throw new EMServiceNotReadyException(peer != null ? "a call is going on" : "not logged in to the IM service");
        }
        peer = username;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (signal("ring", username)) {
                    tell(EMCallStateChangeListener.CallState.CONNECTING, EMCallStateChangeListener.CallError.ERROR_NONE);
                    return;
                }
                peer = null;
                if (pushProvider != null && callOptions.getIsSendPushIfOffline()) {
                    pushProvider.onRemoteOffline(username);
                }
                tell(EMCallStateChangeListener.CallState.DISCONNECTED, EMCallStateChangeListener.CallError.ERROR_UNAVAILABLE);
            }
        }, "im-call").start();
    }

    public void answerCall() throws EMNoActiveCallException {
        send("answer");
        tell(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
    }

    public void rejectCall() throws EMNoActiveCallException {
        send("reject");
    }

    public void endCall() throws EMNoActiveCallException {
        send("end");
    }

    /** Ends the call going on with the reason told to the peer ("busy"). */
    void endCall(String reason) {
        try {
            send(reason);
        } catch (EMNoActiveCallException ignored) {
            // no call to end
        }
    }

    /** The broadcast an incoming call is announced with. */
    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.action.incomingcall";
    }

    /** Sends the signal to the peer in the background; a signal other than an answer ends the call here. */
    private void send(final String kind) throws EMNoActiveCallException {
        final String to = peer;
        if (to == null) {
            throw new EMNoActiveCallException("no active call");
        }
        if (!"answer".equals(kind)) {
            peer = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                signal(kind, to);
            }
        }, "im-call").start();
    }

    private static boolean signal(String kind, String to) {
        try {
            return ImService.ok(ImService.call("call", EMClient.getInstance().token(),
                    new JSONObject().put("call", kind).put("to", to)));
        } catch (java.io.IOException | org.json.JSONException e) {
            return false;
        }
    }

    /** The signals the IM service held for the user, in the order sent. */
    void onSignals(JSONArray signals) {
        for (int i = 0; signals != null && i < signals.length(); i++) {
            JSONObject signal = signals.optJSONObject(i);
            String kind = signal.optString("call");
            String from = signal.optString("from");
            if ("ring".equals(kind)) {
                if (peer != null) {
                    signal("busy", from);
                    continue;
                }
                peer = from;
                final Intent intent = new Intent(getIncomingCallBroadcastAction()).putExtra("from", from).putExtra("type", "voice");
                final android.content.Context context = application();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.sendBroadcast(intent);
                    }
                });
            } else if (from.equals(peer)) {
                if ("answer".equals(kind)) {
                    tell(EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
                    continue;
                }
                peer = null;
                tell(EMCallStateChangeListener.CallState.DISCONNECTED, "reject".equals(kind)
                        ? EMCallStateChangeListener.CallError.REJECTED : "busy".equals(kind)
                        ? EMCallStateChangeListener.CallError.ERROR_BUSY : EMCallStateChangeListener.CallError.ERROR_NONE);
            }
        }
    }

    private void tell(EMCallStateChangeListener.CallState state, EMCallStateChangeListener.CallError error) {
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, error);
        }
    }

    /** The application the SDK was started in (the SDK holds it from its start; the app does not hand it here). */
    private static android.content.Context application() {
        try {
            return (android.content.Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
