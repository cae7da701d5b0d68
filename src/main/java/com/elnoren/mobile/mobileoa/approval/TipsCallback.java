/*
 * Receives the result of a tip request: parsed tips on success, or a message on failure.
 */
package com.elnoren.mobile.mobileoa.approval;

public interface TipsCallback {

    void onSuccess(LastedApprovalTips tips);

    void onFailure(String msg);

}
