/*
 * Handler for the ended state. Only event 32 does anything, repeating the native hangup with the
 * stored session id, and all other events are ignored.
 */
package com.calvodor.av.state;

import com.calvodor.av.core.CallContext;
import com.calvodor.av.model.CallEvent;

/**
 * 结束状态
 * 
 */
public final class HangupHandler extends CallStateHandler {

    public HangupHandler(CallContext session) {
        this.session = session;
    }

    @Override
    public final void handle(CallEvent event) {

        switch (event.type) {
        
        case 32:
            session.jni().hangup(session.info().sessionId);
            break;
        }
    }

}
