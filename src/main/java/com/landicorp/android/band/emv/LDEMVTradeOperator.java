/*
 * Runs a full card payment as a chain of callbacks. start() registers the AID and starts the
 * trade, and the returned status decides the next stage: fail, ask the listener to choose among
 * candidate AIDs, or ask it to authenticate the cardholder. The operator hands itself to the
 * listener as each completion callback, so the app's answers return to the onComplete methods.
 * Those methods continue the trade, fetch data for online authorization, pass the issuer's reply
 * back, and finally report two Base64 strings through onEMVSuccess. mEMVFlowListener must be set
 * before start(), because every stage calls it, and handled failures all go through
 * doProcessEMVFailed.
 */
package com.landicorp.android.band.emv;

import android.os.Bundle;
import android.util.Base64;

import com.landicorp.android.band.emv.bean.LDCandidateAID;
import com.landicorp.android.band.emv.bean.LDCardHolderAuthenticationData;
import com.landicorp.android.band.emv.bean.LDIssueData;
import com.landicorp.android.band.emv.interfaces.LDEMVFlowListener;
import com.landicorp.android.band.emv.interfaces.LDEMVFlowListener.CompleteCardholderAuthenticationListener;
import com.landicorp.android.band.emv.interfaces.LDEMVFlowListener.CompleteOnlineAuthenticationListener;
import com.landicorp.android.band.emv.interfaces.LDEMVFlowListener.CompleteSelectApplicationListener;
import com.landicorp.android.band.services.LDEMVInterface;
import com.landicorp.android.band.utils.DateUtils;
import com.landicorp.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LDEMVTradeOperator implements
        LDEMVFlowListener.CompleteCardholderAuthenticationListener,
        LDEMVFlowListener.CompleteOnlineAuthenticationListener,
        LDEMVFlowListener.CompleteSelectApplicationListener {

    private LDEMVInterface mProxy;

    /**
     * 金额,交易时乘以100后传给终端
     */
    private String mAmount;

    /**
     * 交易类型
     * 默认是为0
     */
    private int transType;

    /**
     * 指定授权交易某条AID
     */
    private String mAID;

    /**
     * emv接口回调
     */
    private LDEMVFlowListener mEMVFlowListener;
    /**
     * 候选列表的回调
     */
    private CompleteSelectApplicationListener mComplteSelectApplicationListener;
    /**
     * 持卡人认证流程完成的回调
     */
    private CompleteCardholderAuthenticationListener mCompleteCardholderAuthenticationListener;
    /**
     * 联机流程完成后的回调
     */
    private CompleteOnlineAuthenticationListener mCompleteOnlineAuthenticationListener;
    /**
     * 候选AID列表
     */
    private List<LDCandidateAID> mLDCandidateAIDs;
    /**
     * 持卡人认证数据
     */
    private LDCardHolderAuthenticationData mCardHolderAuthenticationData;

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getAID() {
        return mAID;
    }

    public void setAID(String mAID) {
        this.mAID = mAID;
    }

    public LDEMVFlowListener getEMVFlowListener() {
        return mEMVFlowListener;
    }

    public void setEMVFlowListener(LDEMVFlowListener mEMVFlowListener) {
        this.mEMVFlowListener = mEMVFlowListener;
    }

    public CompleteSelectApplicationListener getComplteSelectApplicationListener() {
        return mComplteSelectApplicationListener;
    }

    /**
     * The three private setters are called only from the constructor, each with this operator
     * itself.
     */
    private void setComplteSelectApplicationListener(CompleteSelectApplicationListener mComplteSelectApplicationListener) {
        this.mComplteSelectApplicationListener = mComplteSelectApplicationListener;
    }

    public CompleteCardholderAuthenticationListener getCompleteCardholderAuthenticationListener() {
        return mCompleteCardholderAuthenticationListener;
    }

    private void setCompleteCardholderAuthenticationListener(CompleteCardholderAuthenticationListener mCompleteCardholderAuthenticationListener) {
        this.mCompleteCardholderAuthenticationListener = mCompleteCardholderAuthenticationListener;
    }

    public CompleteOnlineAuthenticationListener getCompleteOnlineAuthenticationListener() {
        return mCompleteOnlineAuthenticationListener;
    }

    private void setCompleteOnlineAuthenticationListener(CompleteOnlineAuthenticationListener mCompleteOnlineAuthenticationListener) {
        this.mCompleteOnlineAuthenticationListener = mCompleteOnlineAuthenticationListener;
    }

    public LDEMVTradeOperator(LDEMVInterface callback) {
        this.mProxy = callback;
        // Registering itself means that each getter below gives the app listener a handle whose
        // completion call re-enters this object and advances the trade.
        setComplteSelectApplicationListener(this);
        setCompleteCardholderAuthenticationListener(this);
        setCompleteOnlineAuthenticationListener(this);
        mProxy.emvInit();
    }

    public void start() {
        int transType = this.transType;
        // The amount text must be a plain integer: "12" becomes 1200, while "12.50" or null makes
        // parseInt throw. Values above 21474836 overflow int once multiplied.
        int amount = Integer.parseInt(getAmount()) * 100;
        String dateTimeStr = DateUtils.currentDateWithFormat("yyMMddHHmmss");
        byte[] timeByte = ByteUtils.hex2byte(dateTimeStr);
        byte[] aidByte = ByteUtils.hexString2ByteArray(getAID());
        // Status 0 continues and 255 fails; any other status ends start() with no further proxy
        // call and no listener callback.
        int taskAIDStatus = mProxy.emvAddAidItem(aidByte, 0);
        switch (taskAIDStatus) {
            case 0:
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int taskState = mProxy.emvStartTrade(transType, amount, timeByte, 1, outputStream);
                // Statuses 1, 3 and 255 are passed on as failures. Status 2 skips AID selection
                // and goes straight to cardholder authentication. Status 4 asks for a selection,
                // and unlisted values leave the flow idle.
                switch (taskState) {
                    case 1:
                    case 255:
                    case 3:
                        doProcessEMVFailed(taskState);
                        break;
                    case 2:
                        doRequestCardholderAuthentication(outputStream);
                        break;
                    case 4:
                        doRequestSelectAID(outputStream);
                        break;
                }
                break;
            case 255:
                doProcessEMVFailed(taskAIDStatus);
                break;
        }


    }


    /**
     * 中断交易流程
     */
    public void interrupt() {
        // Uses the same failure path as a card error, so the proxy is stopped and the listener
        // gets status 255.
        doProcessEMVFailed(255);
    }

    /**
     * 处理选择AID流程
     *
     * @param outputStream
     */
    private void doRequestSelectAID(final ByteArrayOutputStream outputStream) {
        // The list is kept so that onCompleteSelectionApplication can map the chosen AID back to
        // its position.
        mLDCandidateAIDs = LDCandidateAID.generateCandidateAIDsFromLandiBytes(outputStream.toByteArray());
        mEMVFlowListener.onRequestSelectApplication(mLDCandidateAIDs, getComplteSelectApplicationListener());
    }

    /**
     * 选择了白名单中的某条AID
     *
     * @param ldCandidateAID 被选中的AID
     */
    @Override
    public void onCompleteSelectionApplication(LDCandidateAID ldCandidateAID) {
        // Positions are 1-based and matched by AID bytes: with two candidates and the second
        // chosen, 2 is sent. If nothing matches, the index ends one past the list size and is
        // still passed to emvContinueTrade.
        int itemIndex = 1;
        Iterator<LDCandidateAID> iterator = mLDCandidateAIDs.iterator();
        while (iterator.hasNext()) {
            byte[] aid = iterator.next().getAID();
            if (Arrays.equals(aid, ldCandidateAID.getAID())) {
                break;
            }
            itemIndex++;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int taskState = mProxy.emvContinueTrade(itemIndex, outputStream);
        // Status 4 reparses a new candidate list and asks again, so selection can repeat before
        // authentication starts.
        switch (taskState) {
            case 1:
                doProcessEMVFailed(taskState);
                break;
            case 2:
                doRequestCardholderAuthentication(outputStream);
                break;
            case 4:
                doRequestSelectAID(outputStream);
                break;
            case 255:
                doProcessEMVFailed(taskState);
                break;
        }
    }

    private void doRequestCardholderAuthentication(ByteArrayOutputStream outputStream) {

        byte[] ldCardHolderAuthenticationDataBytes = outputStream.toByteArray();
        mCardHolderAuthenticationData = new LDCardHolderAuthenticationData();

        // The catch also covers exceptions thrown by the listener's
        // onRequestCardholderAuthentication, and both cases are reported as failure 255.
        try {
            mCardHolderAuthenticationData.generateFromLandiBytes(ldCardHolderAuthenticationDataBytes);
            mEMVFlowListener.onRequestCardholderAuthentication(mCardHolderAuthenticationData, getCompleteCardholderAuthenticationListener());
        } catch (Exception e) {
            doProcessEMVFailed(255);
        }

    }

    @Override
    public void onCompleteCardholderAuthentication() {
        // The app returns no data from cardholder authentication; its completion only moves the
        // trade on to the online step.
        doRequestOnlineProcess();
    }

    /**
     * 联机流程
     */
    private void doRequestOnlineProcess() {
        byte[] tagArr = ByteUtils.hex2byte("9F269F279F109F379F36959a9c9F025F2A829F1A9F039F339F349F359F1E849F099F41");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Result 0 hands the raw bytes to the listener for online authorization, 255 fails, and
        // any other value leaves the flow without a callback.
        int result = mProxy.emvGetDolData(tagArr, outputStream);
        switch (result) {
            case 0:
                mEMVFlowListener.onRequestOnlineAuthentication(outputStream.toByteArray(), getCompleteOnlineAuthenticationListener());
                break;
            case 255:
                doProcessEMVFailed(result);
                break;
        }

    }


    /**
     * 返回联机回来的数据
     *
     * @param ldIssueData 联机回来的数据
     */
    @Override
    public void onCompleteOnlineAuthentication(LDIssueData ldIssueData) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The issuer's reply is serialized by LDIssueData itself. Status 0 carries the
        // second-issuance output into the success step, while 1 and 255 fail.
        int status = mProxy.emvSecondIssuance(ldIssueData.toLandiBytes(), outputStream);

        switch (status) {
            case 0:
                doProcessSecondIssueSuccess(outputStream.toByteArray());
                break;
            case 255:
            case 1:
                doProcessEMVFailed(status);
                break;

        }

    }

    /**
     * The proxy is stopped before the listener hears of the failure, and the second callback
     * argument is always null here.
     */
    private void doProcessEMVFailed(int status) {
        mProxy.emvStop();
        mEMVFlowListener.onEMVFailed(status, null);

    }

    /**
     * Two DOL reads must both return 0 before success is reported. The first tag set becomes
     * tc_icc55, and the second, followed by the second-issuance output, becomes script_icc55.
     */
    private void doProcessSecondIssueSuccess(byte[] outputBytes) {
        byte[] tagArr = ByteUtils.hex2byte("9f279f369f37959a9c");
        byte[] tagArr2 = ByteUtils.hex2byte("9f269f109f379f36959a829f1a9f339f1e");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Bundle bundle = new Bundle();
        int result = mProxy.emvGetDolData(tagArr, outputStream);
        switch (result) {
            case 0:
                byte[] tcData8C = outputStream.toByteArray();
                ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
                result = mProxy.emvGetDolData(tagArr2, outputStream2);
                switch (result) {
                    case 0:
                        byte[] tcData71 = outputStream2.toByteArray();
                        // The proxy is stopped once both reads succeed and before the bundle
                        // reaches the listener.
                        mProxy.emvStop();
                        // The hex text is Base64-encoded with flag 2, Base64.NO_WRAP, and the
                        // result is turned into a String.
                        bundle.putString("tc_icc55", Base64.encodeToString(ByteUtils.byteArray2HexString(tcData8C).getBytes(), 2));
                        // script_icc55 is the hex text of the second read with the hex of the
                        // issuance output appended, then encoded in the same way as tc_icc55.
                        String script_icc55 = new StringBuilder(ByteUtils.byteArray2HexString(tcData71)).append(ByteUtils.byteArray2HexString(outputBytes)).toString();
                        bundle.putString("script_icc55", Base64.encodeToString(script_icc55.getBytes(), 2));
                        mEMVFlowListener.onEMVSuccess(bundle);
                        break;
                    case 255:
                        doProcessEMVFailed(result);
                        break;
                }

                break;
            case 255:
                doProcessEMVFailed(result);
                break;
        }
    }


    /**
     * @param transType emv交易类型
     *                  默认是为0
     */
    public void setTransType(int transType) {
        this.transType = transType;
    }
}
