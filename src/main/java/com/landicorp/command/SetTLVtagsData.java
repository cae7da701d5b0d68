/*
 * Writes arbitrary tag values with command FB01: each map entry becomes one hex-encoded value
 * keyed by its tag number written in hex, and a reply only fires the listener.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SetTLVtagsData extends BaseCommandCell {

    public SetTLVtagsData()
    {
        super("FB01");
        this.ucP1 = 0;
        this.ucP2 = 0;
    }

    public byte[] toBytes()
    {
        // A null map adds no entries, so only the base encoding is sent.
        if(tagAndValue != null)
        {
            Set<Integer> key = tagAndValue.keySet();
            for (Iterator it = key.iterator(); it.hasNext(); ) {
                Integer s = (Integer) it.next();
                System.out.println("key= " + String.format("%04x", s) + " and value= "+tagAndValue.get(s));
                // Tags are written in lowercase with at least four digits, so 0xDF01 gives df01
                // and 0x5A gives 005a; entries are added in the key set's iteration order.
                map.put(String.format("%04x", s), StringUtil.byte2HexStr(tagAndValue.get(s)));
            }
        }
        return super.toBytes();
    }

    protected void processResponseData()
    {
        if(listener != null)
            listener.onSetTlvTagDataSucc();
    }

    public BasicReaderListeners.SetTlvTagDataListener listener=null;
    public Map<Integer, byte[]> tagAndValue=null;

}
