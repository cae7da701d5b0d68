package com.elnoren.mobile.mobileoa.approval;

/**
 * 加载数据完成回调
 */
public interface ApprovalCallback {
    /**
     * 加载成功
     */
    void onSuccess(ApprovalInfo model);
    /**
     * 加载错误
     */
    void onError(String error);
}
