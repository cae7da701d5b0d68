/*
 * Sends an LDLongSitReminder Parcelable with request code 11 and ignores the reply. isLegal always
 * returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDLongSitReminder;

public class LDSetSittingRemindOperator extends LDAbstractOperator
{

    /**
     * This public field backs getData and setData. It stays null until it is set, and
     * createMessage then puts a null Parcelable under the key.
     */
    public LDLongSitReminder mData;
    
    public LDLongSitReminder getData()
    {
        return mData;
    }

    public void setData(LDLongSitReminder data)
    {
        mData = data;
    }
    
    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putParcelable("KEY_SET_SITTING_REMIND_PARAM", this.mData);
        msg.what = 11;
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
