/*
 * Handler for the idle state. Its empty handle body drops every event dispatched to it.
 */
package com.calvodor.av.state;

import com.calvodor.av.core.CallContext;
import com.calvodor.av.model.CallEvent;

/**
 * 空闲状态，不处理任何事件
 * 
 */
public final class IdleHandler extends CallStateHandler {
    public IdleHandler(CallContext session) {
        this.session = session;
    }

    @Override
    public final void handle(CallEvent event) {
    	
    };
}
