/*
 * Sends a page byte and a data array with request code 63, then reads a boolean success flag from
 * the reply in processMessage. isResultSuccess returns that flag. It is false until a reply is
 * processed, and setResultSuccess can also set it directly. isLegal always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDWrite7816Operator extends LDAbstractOperator
{
    
    private boolean mResultSuccess;
    
    private byte mPage;
    
    private byte[] mWriteData;
    
    
    
    public boolean isResultSuccess()
    {
        return mResultSuccess;
    }
    public void setResultSuccess(boolean mResultSuccess)
    {
        this.mResultSuccess = mResultSuccess;
    }
    
    public byte getPage()
    {
        return mPage;
    }
    public void setPage(byte mPage)
    {
        this.mPage = mPage;
    }
    public byte[] getWriteData()
    {
        return mWriteData;
    }
    public void setWriteData(byte[] mWriteData)
    {
        this.mWriteData = mWriteData;
    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        // The page travels as one signed byte, so a page of 0x80 reads as -128 in Java but keeps
        // its bit pattern.
        data.putByte("KEY_REQUEST_WRITE_7816_PARAM_PAGE", this.mPage);
        data.putByteArray("KEY_REQUEST_WRITE_7816_PARAM_DATA", this.mWriteData);
        msg.what = 63;
        msg.setTarget(null);
        msg.setData(data);
        return msg;
    }

    @Override
    public void processMessage(Message msg)
    {
        Bundle resultData = msg.getData();
        // getBoolean gives false when the key is absent, so a reply without it counts as a failed
        // write.
        mResultSuccess = resultData.getBoolean("KEY_RESPONSE_WRITE_7816_RESULT");
    }

    @Override
    public boolean isLegal()
    {
        return true;
    }

}
