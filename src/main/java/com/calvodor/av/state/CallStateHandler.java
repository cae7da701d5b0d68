package com.calvodor.av.state;

import com.calvodor.av.core.CallContext;
import com.calvodor.av.model.CallEvent;

/**
 * CallState详细处理基类
 * 
 * @see CallEvent
 * 
 */
public abstract class CallStateHandler {

    /**
     * Shared call context set by every subclass constructor; handlers read call info and the
     * native layer through it.
     */
    protected CallContext session; // 当前的session

    /**
     * 处理CallEvent
     * 
     * @param event callevent
     */
    public abstract void handle(CallEvent event);

}
