/*
 * Sends the user's height, weight, sex and optional birthday to the device with command FB01, the
 * same code SetTLVtagsData uses, as strings under DF01 to DF03 and BF04; a reply only fires the
 * listener.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.bandBase.PersonalParams;

public class SetPersonalParam extends BaseCommandCell
{
    public SetPersonalParam()
    {
        super("FB01");
        this.ucP1 = 0;
        this.ucP2 = 0;
    }

    public byte[] toBytes()
    {

        if(personalParams != null){
            int sex_100=0;
            // Sex is reduced to 0 for 0 and to 1 for any other value.
            if(personalParams.sex == 0){
                sex_100 = 0;
            }else{
                sex_100 = 1;
            }
            // %02X pads to at least two uppercase hex digits, so 60 becomes 3C, and a value above
            // 255 gives more than two digits.
            map.put("DF01", String.format("%02X", personalParams.height));
            map.put("DF02", String.format("%02X", personalParams.weight));
            map.put("DF03", String.format("%02X", sex_100));
            // The birthday string is sent as given, and only when it is non-empty.
            if(personalParams.birthDay!=null && personalParams.birthDay.length()>0){
                map.put("BF04", personalParams.birthDay);
            }
        }
        return super.toBytes();
    }

    protected void processResponseData()
    {
        if(setPersonalParamListener != null)
            setPersonalParamListener.onSetPersonalParam();
    }

    public PersonalParams personalParams=null;
    public BasicReaderListeners.SetPersonalParamListener setPersonalParamListener=null;

}
