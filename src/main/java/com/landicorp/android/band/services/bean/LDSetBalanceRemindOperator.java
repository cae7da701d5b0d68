/*
 * Carries a balance byte array in a Message with request code 24 and ignores any reply. isLegal
 * always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDSetBalanceRemindOperator extends LDAbstractOperator
{

    public byte[] mBalance;

    public byte[] getBalance()
    {
        return mBalance;
    }

    public void setBalance(byte[] balance)
    {
        mBalance = balance;
    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        // getData creates an empty Bundle when the Message has none, so the array is written
        // straight into the Message. setData then reattaches that same Bundle.
        Bundle data = msg.getData();
        data.putByteArray("KEY_SET_BALANCE_REMIND_PARAM", this.mBalance);
        msg.what = 24;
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
