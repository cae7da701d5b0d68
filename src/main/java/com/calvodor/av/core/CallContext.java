package com.calvodor.av.core;

import com.calvodor.av.model.CallEvent;
import com.calvodor.av.model.CallInfo;
import com.calvodor.av.state.CallStateHandler;
import com.calvodor.av.state.CalleeDialHandler;
import com.calvodor.av.state.CalleeRingHandler;
import com.calvodor.av.state.CallerHandler;
import com.calvodor.av.state.HangupHandler;
import com.calvodor.av.state.IdleHandler;
import com.zaldavia.jni.ZaldaViaJNI;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The current call's session: its info, its state, and the handler of each state. Events are handled one at a
 * time, in order, on the session's own thread, by the handler of the state the call is in when the event's turn
 * comes; timers (the answer timeout) fire there too.
 */
public class CallContext {

    /** How long a dialled or ringing call waits for the answer. */
    static final long ANSWER_TIMEOUT_SECONDS = 60;

    private final ScheduledExecutorService dispatcher = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "av_call_event_dispatcher");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<CallState, CallStateHandler> handlers = new EnumMap<CallState, CallStateHandler>(CallState.class);
    private volatile CallState state = CallState.IDLE;
    private volatile CallInfo info = new CallInfo();

    public CallContext() {
        handlers.put(CallState.IDLE, new IdleHandler(this));
        handlers.put(CallState.CALLING_PREPARE, new CallerHandler(this));
        handlers.put(CallState.CALLED_RINGING, new CalleeRingHandler(this));
        handlers.put(CallState.CALLED_CONNECTING, new CalleeDialHandler(this));
        // While talking and while ending, the screen's hang-up is the one event left to handle.
        HangupHandler hangup = new HangupHandler(this);
        handlers.put(CallState.CALL_ANSWER, hangup);
        handlers.put(CallState.HANGUP, hangup);
    }

    public CallInfo info() {
        return info;
    }

    public CallState state() {
        return state;
    }

    public void setState(CallState state) {
        this.state = state;
    }

    /** Starts a new call in state. */
    void begin(CallInfo info, CallState state) {
        this.info = info;
        this.state = state;
    }

    /** The call engine (SIP signalling and media). */
    public ZaldaViaJNI jni() {
        return ZaldaViaJNI.getInstance();
    }

    public void dispatch(final CallEvent event) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                handlers.get(state).handle(event);
            }
        });
    }

    /** Runs task on the session's thread after the events before it. */
    void post(Runnable task) {
        dispatcher.execute(task);
    }

    /** Runs task once the answer timeout has passed, unless the returned future is cancelled first. */
    public ScheduledFuture<?> schedule(Runnable task) {
        return dispatcher.schedule(task, ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
}
