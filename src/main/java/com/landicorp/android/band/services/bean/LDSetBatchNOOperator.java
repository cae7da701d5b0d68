/*
 * Sends the batch number string in a Message with request code 66. There is no reply handling, and
 * isLegal always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDSetBatchNOOperator extends LDAbstractOperator
{

    private String mBatchNO;
    
    public String getBatchNO()
    {
        return mBatchNO;
    }
    public void setBatchNO(String mBatchNO)
    {
        this.mBatchNO = mBatchNO;
    }
    
    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        // The string is not checked first, so whatever setBatchNO stored, null included, goes into
        // the Bundle as it is.
        data.putString("KEY_SET_BATCH_NO_PARAM", this.mBatchNO);
        msg.what = 66;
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
