/*
 * Sends caller-built bytes unchanged: toBytes returns rawCommand without the base encoding, and
 * the raw reply bytes go to the listener as received.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;

public class SendRawCommand extends BaseCommandCell
{
    public SendRawCommand()
    {
        super("0000");
        this.ucP2 = 0;
    }

    public byte[] toBytes()
    {
        // Returns the caller's own array, or null if rawCommand was never set.
        return rawCommand;
    }

    @Override
    protected void processResponseData()
    {
        if(sendRawDataListener != null)
            sendRawDataListener.onSendRawDataSucc(this.respRawData);
    }

    public byte cardSlot;
    public byte[] rawCommand;
    public BasicReaderListeners.SendRawDataListener sendRawDataListener=null;
}
