/*
 * Sends a social-reminder byte array with request code 71. processMessage does nothing, and
 * isLegal always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDSetSocialRemindOperator extends LDAbstractOperator
{
    
    public byte[] mData;
    
    

    public byte[] getData()
    {
        return mData;
    }

    public void setData(byte[] data)
    {
        mData = data;
    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        // The array goes in as given, with no length or content check before the Message is built.
        data.putByteArray("KEY_SET_SOCIAL_REMIND_PARAM", this.mData);
        msg.what = 71;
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
