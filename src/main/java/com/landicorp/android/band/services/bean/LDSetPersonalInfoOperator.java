/*
 * Wraps an LDPersonalInfo as a Parcelable under request code 28 so it can travel inside a Message.
 * No reply is read, and isLegal always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDPersonalInfo;

public class LDSetPersonalInfoOperator extends LDAbstractOperator
{
    private LDPersonalInfo mPersonalInfo;

    public LDPersonalInfo getPersonalInfo()
    {
        return mPersonalInfo;
    }

    public void setPersonalInfo(LDPersonalInfo personalInfo)
    {
        mPersonalInfo = personalInfo;
    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        // putParcelable only compiles because LDPersonalInfo implements Parcelable. Its parceling
        // code decides what the receiver gets. A null field is stored as a null entry.
        data.putParcelable("KEY_SET_PERSONAL_INFO_PARAM", mPersonalInfo);
        msg.what = 28;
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
