/*
 * Sends a java.util.Date as a Serializable with request code 7. Replies are ignored, and isLegal
 * always returns true.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import java.util.Date;

public class LDSetSysTimeOperator extends LDAbstractOperator
{

    public Date mDate;
    
	public Date getDate()
	{
		return mDate;
	}

	public void setDate(Date date)
	{
		mDate = date;
	}

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        // Date implements Serializable, which is why putSerializable is used. An unset date goes
        // in as null.
        data.putSerializable("KEY_SET_DATE_PARAM", mDate);
        msg.what = 7;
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
