/*
 * Relays each login-result event to the listener that AccountManager returns from
 * getCookieCallback.
 */
package com.elnoren.study.account;

/**
 * 内部逻辑登录结果处理类，转发登录结果给监听者
 */
public class ForwardingAccountListener implements AccountListener {
    @Override
    public void onComplete() {
        // The listener is looked up on every call rather than cached, so one set or replaced later
        // still receives events; with none set, the event is dropped.
        AccountListener listener = AccountManager.getInstance().getCookieCallback();
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onSuccess(String message) {
        AccountListener listener = AccountManager.getInstance().getCookieCallback();
        if (listener != null) {
            listener.onSuccess(message);
        }
    }

    @Override
    public void onFailure(String message) {
        AccountListener listener = AccountManager.getInstance().getCookieCallback();
        if (listener != null) {
            listener.onFailure(message);
        }
    }
}
