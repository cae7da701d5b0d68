package com.landicorp.android.band.emv.interfaces;

import android.os.Bundle;

import com.landicorp.android.band.emv.bean.LDCandidateAID;
import com.landicorp.android.band.emv.bean.LDCardHolderAuthenticationData;
import com.landicorp.android.band.emv.bean.LDIssueData;

import java.util.List;

/**
 * The caller's side of a band card's EMV trade (LDEMVTradeOperator): it chooses the application,
 * confirms the cardholder, takes the card's data to the issuer and hands back the issuer's answer;
 * the trade then ends in success (the card's result tags) or failure (the band's status).
 */
public interface LDEMVFlowListener {

    interface CompleteSelectApplicationListener {
        void onCompleteSelectionApplication(LDCandidateAID ldCandidateAID);
    }

    interface CompleteCardholderAuthenticationListener {
        void onCompleteCardholderAuthentication();
    }

    interface CompleteOnlineAuthenticationListener {
        void onCompleteOnlineAuthentication(LDIssueData ldIssueData);
    }

    void onRequestSelectApplication(List<LDCandidateAID> candidateAIDs, CompleteSelectApplicationListener listener);

    void onRequestCardholderAuthentication(LDCardHolderAuthenticationData data, CompleteCardholderAuthenticationListener listener);

    /** data: the card's DOL data (IC field 55 tags) for the issuer. */
    void onRequestOnlineAuthentication(byte[] data, CompleteOnlineAuthenticationListener listener);

    void onEMVSuccess(Bundle result);

    void onEMVFailed(int status, Bundle result);
}
