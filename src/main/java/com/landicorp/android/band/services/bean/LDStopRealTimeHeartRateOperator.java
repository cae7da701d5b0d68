/*
 * Sends request code 80 to stop real-time heart rate and stores the boolean from the reply for
 * getResult.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

public class LDStopRealTimeHeartRateOperator extends LDAbstractOperator
{
    /**
     * This field is package-private and is false until processMessage reads a reply.
     */
    boolean result;
    
    public LDStopRealTimeHeartRateOperator()
    {
    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        msg.what = 80;
        return msg;
    }

    @Override
    public void processMessage(Message msg)
    {
        // When the message is null, result keeps its previous value instead of being reset.
        if ( null != msg && null != msg.getData())
        {
            result = msg.getData().getBoolean("KEY_STOP_REALTIME_HEARTRATE");
        }

    }

    @Override
    public boolean isLegal()
    {
        return true;
    }
    
    public boolean getResult()
    {
        return result;
    }


}
