/*
 * Sets the device's date and time with command FF02, P1 2 and P2 0, passing the time string's
 * bytes hex-encoded under tag FF01; a reply only fires the listener.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

public class SetDataTime extends BaseCommandCell {

    public SetDataTime()
    {
        super("FF02");
        this.ucP1 = 2;
        this.ucP2 = 0;
    }

    public byte[] toBytes()
    {
        // With dateTime null no FF01 entry is added; String.getBytes uses the platform default
        // charset.
        if(dateTime != null){
            System.out.println("Time = "+ dateTime);
            map.put("FF01", StringUtil.byte2HexStr(dateTime.getBytes()));
        }
        return super.toBytes();
    }

    protected void processResponseData()
    {
        if(onSetDateTimeListener != null)
            onSetDateTimeListener.onSetDateTimeSucc();
    }


    public BasicReaderListeners.SetDateTimeListener onSetDateTimeListener=null;
    public String dateTime=null;
}
