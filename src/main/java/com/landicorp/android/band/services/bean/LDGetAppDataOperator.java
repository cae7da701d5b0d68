/*
 * Sends a parameterless request with message code 144 and keeps the string returned under
 * KEY_GET_APPDATA; it offers a getter but no setter.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDGetAppDataOperator extends LDAbstractOperator
{
    private String appdata;
    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        msg.what = 144;
        return msg;
    }

    @Override
    public void processMessage(Message msg)
    {
        Bundle bundle = msg.getData();
        // getString yields null when the reply lacks the key.
        appdata = bundle.getString("KEY_GET_APPDATA");
    }

    public String getAppdata()
    {
        return appdata;
    }

    @Override
    public boolean isLegal()
    {
        return true;
    }

}
