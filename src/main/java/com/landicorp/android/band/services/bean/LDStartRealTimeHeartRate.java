/*
 * Asks for real-time heart rate with request code 73 and keeps the boolean from the reply for
 * getResult.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

public class LDStartRealTimeHeartRate extends LDAbstractOperator
{

    private boolean result = false;
    
    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        // No Bundle is filled here, so the request carries only its code.
        msg.what = 73;
        return msg;
        
    }

    @Override
    public void processMessage(Message msg)
    {
        if (null != msg && null != msg.getData())
        {
            // getBoolean returns false for a missing key, so a reply without this key sets result
            // to false.
            result = msg.getData().getBoolean("KEY_START_REALTIME_HEARTRATE");
        }
    }
    public boolean getResult()
    {
        return result;
    }

    @Override
    public boolean isLegal()
    {
        return true;
    }

}
