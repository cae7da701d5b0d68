/*
 * Builds a request with request code 30 that carries the call-reminder byte array. processMessage
 * ignores replies, and isLegal always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDSetCallRemindOperator extends LDAbstractOperator
{

    /**
     * The field is public, so it can be assigned directly without setData. createMessage reads
     * whatever the field holds at the moment it is called.
     */
    public byte[] mData;
    
    public byte[] getData()
    {
        return mData;
    }
    public void setData(byte[] mData)
    {
        this.mData = mData;
    }
    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putByteArray("KEY_SET_CALL_REMIND_PARAM", this.mData);
        msg.what = 30;
        msg.setTarget(null);
        msg.setData(data);

        return msg;
    }

    @Override
    public void processMessage(Message msg)
    {

    }

    @Override
    public boolean isLegal()
    {
        return true;
    }

}
