/*
 * Sends an int sport goal with request code 9. The reply is ignored, and isLegal always returns
 * true, so zero or negative goals go out unchanged.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDSetSportGoalsOperator extends LDAbstractOperator
{

    /**
     * Defaults to 0 when setSportGoals is never called, and that 0 is what putInt sends.
     */
    public int mSportGoals;

    public int getSportGoals()
    {
        return mSportGoals;
    }

    public void setSportGoals(int sportGoals)
    {
        mSportGoals = sportGoals;
    }

    @Override
    public Message createMessage()
    {
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putInt("KEY_SET_SPORT_GOALS_PARAM", this.mSportGoals);
        msg.what = 9;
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
