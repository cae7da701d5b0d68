package com.elnoren.mobile.study.home;

/**
 * Receives the results of invite code fetches.
 */
public interface InviteCodeCallback {

    /**
     * 数据成功加载
     */
    void onDataLoaded();

    /**
     * 数据加载失败
     *
     * @param errorMsg 错误信息
     */
    boolean onError(String errorMsg);

}
