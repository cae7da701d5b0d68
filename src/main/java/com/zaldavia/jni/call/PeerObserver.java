/*
 * Receives peer-connection callbacks for CallManager2 and turns them into call-state updates, SDP
 * edits and signaling actions, mostly by re-posting work onto the handler's taskThread. The local
 * SDP stored by onLocalDescription is grown in place by onIceCandidate, which splices each
 * candidate into its media section. onIceGatheringChange decides when that SDP is ready to send:
 * on COMPLETE or 3 seconds after GATHERING, whichever comes first, guarded by iceCompleted so it
 * goes out once per gathering round, through modifyCall when a dial is pending and otherwise as
 * listener event 100. Close handling has two paths: closeAndWait blocks until
 * onPeerConnectionClosed signals it, while any other close hangs up a still-known native call and
 * reports the activity end.
 */
package com.zaldavia.jni.call;

import android.text.TextUtils;

import com.calvodor.sdkbase.RKCloudLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.rtc.client.PeerEvents;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Holds no call data of its own beyond the timer and two flags; everything else is read and
 * written through handler.callState.
 */
public final class PeerObserver implements PeerEvents {

    protected String tag = getClass().getSimpleName();

    /**
     * Back reference set once in the constructor and used for all state, native calls and listener
     * events.
     */
    protected final CallManager2 handler;

    /**
     * At most one fallback timer per gathering round; it is replaced on each GATHERING state and
     * cancelled when COMPLETE wins or cancelTimer is called.
     */
    private Timer timer;

    /**
     * compareAndSet(false, true) lets exactly one of the COMPLETE callback and the fallback timer
     * deliver the SDP; a new GATHERING state resets it.
     */
    private AtomicBoolean iceCompleted = new AtomicBoolean(false);

    /**
     * true while no closeAndWait call is waiting; false means a waiter owns the next close
     * callback. The object also serves as the monitor for that wait.
     */
    private AtomicBoolean closeNotPending = new AtomicBoolean(true);

    public PeerObserver(CallManager2 handler) {
        this.handler = handler;
    }

    // Closes the peer connection and blocks until onPeerConnectionClosed notifies.
    public final void closeAndWait() {
        // Without a peer client it returns at once and closeNotPending stays true.
        if (handler.callState.peerClient == null) return;
        // The flag is cleared before close() so that a close callback that arrives early still
        // takes the wakeup path; the wait below then returns at once.
        synchronized (closeNotPending) {
            closeNotPending.set(false);
        }
        handler.callState.peerClient.close();
        RKCloudLog.i(tag, "--wait peerconnection closeed end.");
        synchronized (closeNotPending) {
            try {
                // The loop keeps waiting through spurious wakeups until onPeerConnectionClosed
                // sets the flag back to true.
                while (!closeNotPending.get()) {
                    closeNotPending.wait();
                }
            } catch (InterruptedException e) {
                // On interrupt the wait ends with the flag possibly still false, so the next close
                // callback takes the wakeup path and skips the hangup path.
                e.printStackTrace();
            }
        }
        RKCloudLog.i(tag, "--wait peerconnection closeed end.");
    }

    @Override
    public final void onLocalDescription(final SessionDescription sdp) {
        handler.taskThread.execute(new Runnable() {
            public void run() {
                // Stored raw; onIceCandidate later splices candidates into this same string, and
                // both run on taskThread.
                handler.callState.localSdp = sdp.description;
                RKCloudLog.i(tag, "--onLocalDescription sdp : " + handler.callState.localSdp);
            }
        });
    }

    @Override
    public final void onIceCandidate(final IceCandidate candidate) {
        handler.taskThread.execute(new Runnable() {

            @Override
            public void run() {
                RKCloudLog.i(tag,
                        "--onIceCandidate--mid = " + candidate.sdpMid + ",  sdp = " + candidate.sdp);
                String sdp = handler.callState.localSdp;
                // A candidate arriving before the local description is stored is dropped.
                if (TextUtils.isEmpty(sdp)) {
                    RKCloudLog.w(tag, "--Local SDP was null--");
                    return;
                }

                int index = -1;
                // Index stays -1 for any other mid, and index > 0 also requires the media line not
                // to start the SDP; in both cases the SDP is stored back unchanged.
                if (candidate.sdpMid.compareTo("audio") == 0) {
                    index = sdp.indexOf("m=audio");
                }

                if (candidate.sdpMid.compareTo("video") == 0) {
                    index = sdp.indexOf("m=video");
                }

                if (index > 0) {
                    // Insert the candidate after the candidate lines already in this media section.
                    int pos = sdp.indexOf("\r\n", index);
                    // Skips the m= line and the one after it. E.g. for m=audio, c=IN IP4,
                    // a=candidate:1, a=rtcp, the scan lands on a=candidate:1, steps past it, sees
                    // a=rtcp and inserts the new candidate before a=rtcp.
                    pos = sdp.indexOf("\r\n", pos + 2);
                    pos += 2;

                    while (true) {
                        pos = sdp.indexOf("\r\n", pos);
                        pos += 2;

                        String nextLine = sdp.substring(pos, pos + 11);

                        if (nextLine.compareTo("a=candidate") == 0)
                            continue;
                        else
                            break;
                    }

                    // The candidate's sdp lacks the a= attribute prefix, so it is added here to
                    // form an SDP line.
                    String iceLine = "a=" + candidate.sdp + "\r\n";

                    sdp = new StringBuilder(sdp.substring(0, pos)).append(iceLine)
                            .append(sdp.substring(pos, sdp.length())).toString();
                }

                handler.callState.localSdp = sdp;

            }
        });

    }

    @Override
    public final void onIceGatheringChange(final PeerConnection.IceGatheringState state) {
        handler.taskThread.execute(new Runnable() {
            public void run() {
                RKCloudLog.i(tag, "--onIceGatheringStateChange--state--" + state);
                // Recorded before the decision below, on every gathering state.
                handler.callState.iceGatheringState = state;
                // dialPending is set by CallManager2.reInviteOnNetworkChange and selects
                // renegotiation via modifyCall instead of listener event 100.
                if (handler.callState.dialPending) {
                    if (state == PeerConnection.IceGatheringState.COMPLETE) {
                        // Lost to the timer, or COMPLETE was already handled this round; nothing
                        // is sent twice.
                        if (!iceCompleted.compareAndSet(false, true)) {
                            return;
                        }

                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        handler.modifyCall();
                    } else if (PeerConnection.IceGatheringState.GATHERING == state) {
                        iceCompleted.set(false);
                        if (timer != null) {
                            timer.cancel();
                        }
                        // 3000 ms fallback: if COMPLETE never arrives, the SDP with the candidates
                        // gathered so far is sent anyway.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!iceCompleted.compareAndSet(false, true))
                                    return;
                                // The timer thread re-posts to taskThread so modifyCall runs where
                                // the other callbacks touch callState.
                                handler.taskThread.execute(new Runnable() {
                                    public void run() {
                                        handler.modifyCall();
                                    }
                                });
                            }
                        }, 3000);
                    }

                } else {
                    // Without a pending dial, the ready SDP goes to the listener as event 100, and
                    // only while a peer client exists.
                    if (state == PeerConnection.IceGatheringState.COMPLETE) {
                        if (!iceCompleted.compareAndSet(false, true)) {
                            return;
                        }

                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        String sdp = handler.callState.localSdp;
                        if (null != handler.listener && handler.callState.peerClient != null) {
                            handler.listener.onEvent(100,
                                    sdp);
                        }
                    } else if (PeerConnection.IceGatheringState.GATHERING == state) {
                        iceCompleted.set(false);
                        if (timer != null) {
                            timer.cancel();
                        }

                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!iceCompleted.compareAndSet(false, true))
                                    return;
                                handler.taskThread.execute(new Runnable() {
                                    public void run() {
                                        // The SDP is read when the task runs, so candidates
                                        // spliced in up to then are included.
                                        String sdp = handler.callState.localSdp;
                                        if (null != handler.listener
                                                && handler.callState.peerClient != null) {
                                            handler.listener.onEvent(100,
                                                    sdp);
                                        }
                                    }
                                });

                            }
                        }, 3000);
                    }
                }
            }
        });
    }

    @Override
    public final void onIceConnected() {
        handler.taskThread.execute(new Runnable() {
            public void run() {
                RKCloudLog.i(tag, "--onIceConnected-");
                // Called on every ICE connection, before the checks below.
                handler.notifyMediaEvent();
                // Counts as connected only while both a peer client and a native call number
                // exist.
                if (handler.callState.peerClient != null && handler.callState.veCallNo >= 0) {
                    handler.callState.connectionState = CallState.ConnectionState.STATE_CONNECTED;
                    // mode may already be CALLING from an answer event in CallManager2.onEvent, in
                    // which case notifyActivityStart is skipped.
                    if (handler.callState.mode != CallState.CallMode.CALLING) {
                        handler.callState.mode = CallState.CallMode.CALLING;
                        handler.notifyActivityStart();
                    }
                }
            }
        });
    }

    /**
     * Stops a pending fallback so it cannot send the SDP; iceCompleted is left as it is.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void onPeerConnectionClosed() {
        synchronized (closeNotPending) {
            // Waiter path: runs on the callback thread, sets STATE_CLOSED and wakes closeAndWait;
            // no hangup or activity end is reported for this close.
            if (!closeNotPending.get()) {
                closeNotPending.set(true);
                handler.callState.connectionState = CallState.ConnectionState.STATE_CLOSED;
                RKCloudLog.i(tag, "onPeerConnectionClosed was called notifyAll.");
                closeNotPending.notifyAll();
                return;
            }
        }

        // Any other close, such as the call-free path in CallManager2.onEvent, is handled on
        // taskThread.
        handler.taskThread.execute(new Runnable() {
            public void run() {
                RKCloudLog.i(tag, "--onPeerConnectionClosed--");

                handler.callState.connectionState = CallState.ConnectionState.STATE_CLOSED;
                // rk_hangup runs only for a call still known; resetting to -1 keeps a second close
                // from hanging up again.
                if (handler.callState.veCallNo >= 0) {
                    RKCloudLog.i(tag, "--rk_hangup--" + handler.callState.veCallNo);
                    handler.sipJni.rk_hangup(handler.callState.veCallNo);
                    handler.callState.veCallNo = -1;
                }
                handler.notifyActivityEnd();
            }

        });
    }

    @Override
    public final void onStats(final StatsReport[] reports) {
        handler.taskThread.execute(new Runnable() {
            public void run() {
                // Checked when the task runs, so a callback cleared by getStatisticalData before
                // then receives no report.
                if (handler.statisticsCallback != null) {
                    handler.statisticsCallback.onStatisticalDataReciver(reports);
                }
            }
        });
    }

    @Override
    public final void onIceError(final String description) {
        handler.taskThread.execute(new Runnable() {
            public void run() {
                RKCloudLog.i(tag, "--onPeerConnectionError--" + description);
                int veCallNo = 0;
                synchronized (handler.callState) {
                    veCallNo = handler.callState.veCallNo;
                }

                // With a native call the error hangs it up; otherwise it is reported through
                // notifyVideoEvent.
                if (veCallNo >= 0) {
                    handler.hangup(handler.callState.veCallNo);
                } else {
                    RKCloudLog.i(tag, "--recive ice error, report app level");
                    handler.notifyVideoEvent();
                }
            }
        });
    }

}
