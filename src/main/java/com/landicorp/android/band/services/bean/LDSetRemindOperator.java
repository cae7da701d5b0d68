/*
 * Sends an LDReminderSwitch as a Parcelable with request code 22. Nothing is read back, and
 * isLegal always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDReminderSwitch;

public class LDSetRemindOperator extends LDAbstractOperator
{

    /**
     * The field is public and is also exposed through getData and setData. Either path sets what
     * createMessage sends when it is called.
     */
    public LDReminderSwitch reminderSwitch;

    public LDReminderSwitch getData()
    {
        return reminderSwitch;
    }

    public void setData(LDReminderSwitch data)
    {
        this.reminderSwitch = data;
    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putParcelable("KEY_SET_REMIND_PARAM", this.reminderSwitch);
        msg.what = 22;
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
