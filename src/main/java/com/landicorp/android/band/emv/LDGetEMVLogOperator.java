/*
 * Reads the card's transaction log. The constructor initializes the proxy; start() registers mAID
 * when it is set, requests the log and parses records only on status 0. start() stops the proxy
 * before returning, so null means the log was not read.
 */
package com.landicorp.android.band.emv;

import com.landicorp.android.band.emv.bean.LDEMVTradeRecord;
import com.landicorp.android.band.services.LDEMVInterface;
import com.landicorp.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class LDGetEMVLogOperator {
    private LDEMVInterface mProxy;

    /**
     * 指定获取白名单中某条AID的信息交易历史纪录
     */
    private String mAID;

    public String getAID() {
        return mAID;
    }

    public void setAID(String mAID) {
        this.mAID = mAID;
    }


    public LDGetEMVLogOperator(LDEMVInterface proxy) {
        this.mProxy = proxy;
        mProxy.emvInit();
    }

    public List<LDEMVTradeRecord> start() {

        if (mAID != null) {
            byte[] aidByte = ByteUtils.hex2byte(mAID);
            // The log is requested whatever this call returns.
            mProxy.emvAddAidItem(aidByte,0);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int taskState = mProxy.emvGetTradeLog(outputStream);
        List<LDEMVTradeRecord> result = null;
        if (taskState == 0) {
            result = LDEMVTradeRecord.generateCandidateAIDsFromLandiBytes(outputStream.toByteArray());
        }
        mProxy.emvStop();
        return result;
    }
}
