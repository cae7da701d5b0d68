/*
 * Sends an APDU to a card with the FE03 command and returns the card's reply: toBytes puts the
 * slot in P1 and the APDU under tag FF15, and processResponseData takes the reply out of tag FF16
 * for the listener.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.util.BERTLV;

import java.util.Map;

public class SendApdu2Card extends BaseCommandCell
{
    public SendApdu2Card()
    {
        super("FE03");
        this.ucP2 = 0;
    }

    public byte[] toBytes()
    {
        // P1 is read from cardSlot only at encoding time, so the slot must be set before toBytes
        // runs.
        this.ucP1 = cardSlot;
        // A null or empty APDU adds no FF15 entry.
        if(apdu != null && apdu.length>0){
            map.put("FF15", StringUtil.byte2HexStr(apdu));
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData()
    {
        Map mapValue = this.parseRespDataToMap();
        BERTLV packet = (BERTLV) mapValue.get("FF16");
        // The listener gets null when FF16 is missing or its value is empty; otherwise it gets
        // that value's bytes.
        byte[] apdu_Response = null;
        if(packet != null && packet.getValueBytes().length > 0){
            apdu_Response = packet.getValueBytes();
        }
        if(sendAPDUListener != null)
            sendAPDUListener.onSendAPDUSucc(apdu_Response);
    }

    public byte cardSlot;
    public byte[] apdu;
    public BasicReaderListeners.SendAPDUListener sendAPDUListener=null;
}
