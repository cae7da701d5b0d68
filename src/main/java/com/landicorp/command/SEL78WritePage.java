/*
 * Builds the FE06 page-write command: toBytes packs the page number and the page data into one
 * buffer, stores it under the RAW_SEND_DATA key and then defers to the base encoding. A reply only
 * fires the success listener.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

public class SEL78WritePage extends BaseCommandCell
{
    public SEL78WritePage()
    {
        super("FE06");
    }

    public byte[] toBytes()
    {
        ucP1 = 5;
        ucP2 = 0;
        // The page byte comes first, then the data, so page 3 with four data bytes gives five
        // bytes; pageData must be set before toBytes runs.
        byte[] byFrame = new byte[1+pageData.length];
        byFrame[0] = page;
        System.arraycopy(pageData, 0, byFrame, 1, pageData.length);
        map.put("RAW_SEND_DATA", StringUtil.byte2HexStr(byFrame));
        return super.toBytes();
    }

    protected void processResponseData()
    {
        if(writeSEL78PageListener != null)
            writeSEL78PageListener.onWriteSel78PageSucc();
    }

    public byte page=0;
    public byte[] pageData;
    public BasicReaderListeners.WriteSEL78PageListener writeSEL78PageListener=null;
}
