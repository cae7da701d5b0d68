/*
 * Sends an SMS-reminder byte array with request code 31. The reply is ignored, and isLegal always
 * returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDSetSMSRemindOperator extends LDAbstractOperator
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
        // If setData was never called, the key is still written, with a null array as its value.
        data.putByteArray("KEY_SET_SMS_REMIND_PARAM", this.mData);
        msg.what = 31;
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
