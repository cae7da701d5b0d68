/*
 * Sends a heart-rate warning byte with request code 116 and stores the boolean from the reply for
 * getResult.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class SetHeartRateWarningValueOperator extends LDAbstractOperator
{
    byte value;
    boolean result;

    public void setData(byte value)
    {
        this.value = value;
    }

    public boolean getResult()
    {
        return result;
    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        msg.what = 116;
        // A new Bundle is attached through setData, and it replaces any Bundle the pooled Message
        // held.
        Bundle data = new Bundle();
        // The value is a signed byte, so a warning value of 150 must be passed as (byte) 150,
        // which reads as -106 in Java but keeps its bits.
        data.putByte("KEY_HEART_RATE_WARN_VALUE", value);
        msg.setData(data);
        return msg;
    }

    @Override
    public void processMessage(Message msg)
    {
        if (null != msg && null != msg.getData())
        {
            // A reply without this key yields false, because that is getBoolean's default.
            result = msg.getData().getBoolean("KEY_SET_HEARTRATE_WARNVALUE_RESULT");
        }
    }

    @Override
    public boolean isLegal()
    {
        return true;
    }

}
