/*
 * Packs a Bluetooth speed byte and an auto flag into a Message with request code 62. No reply is
 * read, and isLegal always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDSetBTSpeedOperator extends LDAbstractOperator
{
    private byte mBTSpeed;
    /**
     * This stays false unless setAutoSpeed is called. A caller that only uses setBTSpeed sends the
     * flag as false, or whatever an earlier setAutoSpeed call left here.
     */
    private boolean isAuto = false;

    public byte getBTSpeed()
    {
        return mBTSpeed;
    }

    public void setBTSpeed(byte btspeed)
    {
        mBTSpeed = btspeed;
    }
    
    public void setAutoSpeed(byte btspeed, boolean isAuto)
    {
        mBTSpeed = btspeed;
        this.isAuto = isAuto;
    }
    
    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putByte("KEY_SET_BT_SPEED_PARAM", this.mBTSpeed);
        data.putBoolean("KEY_SET_BT_SPEED_AUTO_FLAG", this.isAuto);
        msg.what = 62;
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
