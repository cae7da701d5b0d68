/*
 * Packs the merchant name string into a Message with request code 65. Replies are ignored, and
 * isLegal always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDSetMerchantNameOperator extends LDAbstractOperator
{
    private String mMerchantName;
    
    public String getMerchantName()
    {
        return mMerchantName;
    }
    public void setMerchantName(String mMerchantName)
    {
        this.mMerchantName = mMerchantName;
    }
    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putString("KEY_SET_MERCHANT_NAME_PARAM", this.mMerchantName);
        msg.what = 65;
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
