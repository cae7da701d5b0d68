/*
 * Handles CLIENT_OTHERS_LOGIN. If an account is already logged in it shows a toast saying so;
 * otherwise it opens OtherLoginActivity. The parameter string is not read.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.study.account.OtherLoginActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

/**
 * 用于其他登陆方式
 */
@JsProtocol(protocolName = "CLIENT_OTHERS_LOGIN")
public class OtherLoginProtocol extends BaseJsProtocol {

    public OtherLoginProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String param) {
        if (AccountManager.getInstance().isLoggedIn()) {
            Toaster.showText(getActivity(), "你当前已经登陆");
        } else {
            openLoginPage();
        }
    }

    /**
     * 打开登录页
     */
    private void openLoginPage() {
        // Started without a request code, so this handler gets no login result back.
        Intent intent = new Intent(getActivity(), OtherLoginActivity.class);
        getActivity().startActivity(intent);
    }
}
