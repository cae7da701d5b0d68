/*
 * Sends a firmware file path and an address string together with request code 59. processMessage
 * ignores replies, and isLegal always returns true, so either string may go out null.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDUpdateFirmwareOperator extends LDAbstractOperator
{

    public String mFilePath;

    public String mAddress;

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }

    public String getFilePath()
    {
        return mFilePath;
    }

    public void setFilePath(String filePath)
    {
        mFilePath = filePath;
    }

    @Override
    public boolean isLegal()
    {
        return true;
    }

    @Override
    public void processMessage(Message msg)
    {

    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        // The two strings use separate keys in one Bundle, so the receiver gets the path and the
        // address in a single Message.
        data.putString("KEY_UPDATE_FIRMWARE_PARAM_FILE_PATH", this.mFilePath);
        data.putString("KEY_UPDATE_FIRMWARE_PARAM_ADDRESS", this.mAddress);
        msg.what = 59;
        msg.setTarget(null);
        msg.setData(data);

        return msg;
    }

}
