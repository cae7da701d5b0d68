/*
 * Sends a card-script byte array with request code 37. Replies are ignored, and isLegal always
 * returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDWriteCardScriptDataOperator extends LDAbstractOperator
{

    /**
     * This public field is null until setData is called. In that case a null array is put under
     * the key.
     */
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
        data.putByteArray("KEY_WRITE_CARD_SCRIPT_DATA_PARAM", this.mData);
        msg.what = 37;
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
