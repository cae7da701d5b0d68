/*
 * Reads a card's account details without finishing a payment. The constructor initializes the
 * proxy, and start() begins a trade stamped with the current time. Only when the trade returns
 * status 4 does start() parse the candidate list into mLDCandidateAIDs and continue through
 * getAssignAIDInfo, which copies card fields and a fixed tag block into an LDEMVAccountInfo.
 * start() then stops the proxy and returns that object, or null when a step fails.
 * getAssignAIDInfo reads the list that start() stored, so it can only run inside start().
 */
package com.landicorp.android.band.emv;

import com.landicorp.android.band.emv.bean.LDCandidateAID;
import com.landicorp.android.band.emv.bean.LDCardHolderAuthenticationData;
import com.landicorp.android.band.emv.bean.LDEMVAccountInfo;
import com.landicorp.android.band.services.LDEMVInterface;
import com.landicorp.android.band.utils.DateUtils;
import com.landicorp.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LDEMVGetInfoOperator {

    private LDEMVInterface mProxy;

    /**
     * 指定获取白名单中某条AID的信息
     */
    private String mAID;

    /**
     * 候选AID列表
     */
    private List<LDCandidateAID> mLDCandidateAIDs;


    public String getAID() {
        return mAID;
    }

    public void setAID(String mAID) {
        this.mAID = mAID;
    }

    public LDEMVGetInfoOperator(LDEMVInterface proxy) {
        this.mProxy = proxy;
        mProxy.emvInit();
    }

    public LDEMVAccountInfo start() {
        String dateTimeStr = DateUtils.currentDateWithFormat("yyMMddHHmmss");
        byte[] timeByte = ByteUtils.hex2byte(dateTimeStr);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The transaction type and amount are both 0 here, and the fourth argument is 0 where the
        // trade operator passes 1.
        int taskStatus = mProxy.emvStartTrade(0, 0, timeByte, 0, outputStream);
        LDEMVAccountInfo ldemvAccountInfo = null;
        // Only status 4 is parsed as a candidate list; any other status leaves the result null.
        if (taskStatus == 4) {
            mLDCandidateAIDs = getCandidateAIDs(outputStream);
            if (mLDCandidateAIDs != null) {
                ldemvAccountInfo = getAssignAIDInfo();
            }
        }
        // Runs on every path, including when getAssignAIDInfo returned null, so each start() ends
        // with the proxy stopped.
        mProxy.emvStop();
        return ldemvAccountInfo;

    }

    private List<LDCandidateAID> getCandidateAIDs(ByteArrayOutputStream outputStream) {
        byte[] ldCandidateAidBytes = outputStream.toByteArray();
        return LDCandidateAID.generateCandidateAIDsFromLandiBytes(ldCandidateAidBytes);
    }


    /**
     * Picks the candidate position from mAID, continues the trade at that position and fills the
     * result only when the continuation reports status 2.
     */
    private LDEMVAccountInfo getAssignAIDInfo() {
        LDEMVAccountInfo ldemvAccountInfo = new LDEMVAccountInfo();
        // Candidate positions handed to emvContinueTrade start at 1. With no mAID the index stays
        // at 1; when mAID matches no candidate, null is returned without continuing.
        int itemIndex = 1;
        if (mAID != null) {
            Iterator<LDCandidateAID> iterator = mLDCandidateAIDs.iterator();
            while (iterator.hasNext()) {
                byte[] aid = iterator.next().getAID();
                // Candidates match on byte content, not on reference. With three candidates and
                // mAID equal to the second, the loop breaks with itemIndex 2; with no match it
                // ends at 4, which exceeds size 3, so null is returned.
                if (Arrays.equals(aid, ByteUtils.hex2byte(mAID))) {
                    break;
                }
                itemIndex++;
            }
            if (itemIndex > mLDCandidateAIDs.size()) {
                return null;
            }
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int taskState = mProxy.emvContinueTrade(itemIndex, outputStream);
        // Statuses 1, 4 and 255 give null; any status the switch does not list skips it and
        // returns the object with no fields set.
        switch (taskState) {
            case 1:

                return null;
            case 2:
                LDCardHolderAuthenticationData ldCardHolderAuthenticationData = new LDCardHolderAuthenticationData();
                try {
                    // A parse exception, like any exception thrown by the setters or emvGetDolData
                    // below, is caught and turned into a null result.
                    ldCardHolderAuthenticationData.generateFromLandiBytes(outputStream.toByteArray());
                    ldemvAccountInfo.setPan(ldCardHolderAuthenticationData.getPan());
                    ldemvAccountInfo.setPanSN(ldCardHolderAuthenticationData.getPanSN());
                    ldemvAccountInfo.setExpireDate(ldCardHolderAuthenticationData.getExpireDate());
                    ldemvAccountInfo.setOfflineBalance(ldCardHolderAuthenticationData.getOfflineBalance());
                    ldemvAccountInfo.setSecondTrackData(ldCardHolderAuthenticationData.getSecondTrackData());
                    ldemvAccountInfo.setCurrencyCode(ldCardHolderAuthenticationData.getCurrencyCode());

                    ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
                    byte[] tagArr = ByteUtils.hex2byte("9F269F279F109F379F36959a9c9F025F2A829F1A9F039F339F349F359F1E849F099F41");
                    // This is the same tag list that the trade operator sends for online
                    // authorization; result 0 stores the returned bytes unchanged as field 55
                    // data, and anything else discards the partly filled object.
                    int result = mProxy.emvGetDolData(tagArr, outputStream2);
                    if (result == 0) {
                        ldemvAccountInfo.setField55Data(outputStream2.toByteArray());
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
                break;
            case 4:

                return null;
            case 255:

                return null;
        }


        return ldemvAccountInfo;
    }


}
