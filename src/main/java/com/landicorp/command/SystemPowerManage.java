/*
 * Sends power-management command FF01 with P2 0 and the caller's ucType in P1, copied only at
 * encoding time, so ucType must be set before toBytes; a reply only fires the listener.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;

public class SystemPowerManage extends BaseCommandCell
{
    public SystemPowerManage()
    {
        super("FF01");
        this.ucP2 = 0;
    }

    public byte[] toBytes()
    {
        this.ucP1 = ucType;
        return super.toBytes();
    }

    protected void processResponseData()
    {
        if(onSystemPowerManagerListener != null)
            onSystemPowerManagerListener.onSystemPowerManagerSucc();
    }

    public byte ucType=0;
    public BasicReaderListeners.SystemPowerManagerListener onSystemPowerManagerListener=null;
}
