/*
 * Turns a passport login response into calls on a LoginListenerProxy. A successful result is
 * dispatched by its type to progress, web-page or bind-page handling. Anything else becomes
 * onLoginFailure with a bracketed code prefix that tells apart which path failed, and onError
 * turns a transport failure into a readable message.
 */
package com.elnoren.study.account;

import android.content.Context;

import com.elnoren.library.network.retrofit.ResultCallback;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.ErrorMessageUtil;

class PassportLoginCallback implements ResultCallback<PassportResult> {
    private Context appContext;
    private LoginListenerProxy listener;

    private String redirectUrl;

    PassportLoginCallback(Context context, LoginListenerProxy listener) {
        this(context, listener, null);
    }

    PassportLoginCallback(Context context, LoginListenerProxy listener, String redirectUrl) {
        // Only the application context is kept, so the callback never holds a passed-in Activity;
        // it is used just to read error strings.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public void onSuccess(PassportResult passportResult) {
        try {
            if (passportResult.isStatus()) {
                switch (passportResult.getType()) {
                    case 1: //需要直接登录
                        if (EmptyUtil.isNotBlank(passportResult.getUrl())) {
                            // Progress is reported with the redirectUrl given at construction, not
                            // the URL from the response; the response is only saved.
                            listener.onLoginProgress(redirectUrl);
                            //保存结果集
                            listener.savePassportResult(passportResult);
                        } else {
                            listener.onLoginFailure("[0103]" + appContext.getString(R.string.study_account_login_error));
                        }
                        break;

                    case 2: //弹网页
                        listener.showUrl(null, passportResult.getWebUrl());
                        //弹网页后直接登录成功
                        listener.onLoginSuccess();
                        break;

                    case 3: //跳转到绑定页面
                        listener.onLoginRedirect(passportResult.getBindUrl(), passportResult.getIgnoreUrl());
                        //跳转绑定页面后，直接进入到应用登录成功状态，允许用户跳转绑定页面绑定
                        listener.onLoginSuccess();
                        break;

                    default:
                        //未知操作
                        listener.onLoginFailure("[0104]" + appContext.getString(R.string.study_account_login_error));
                }
            } else {
                // A failed result passes the server's own message through, and only a null message
                // gets the [0105] fallback, so an empty one is forwarded as is.
                String mes = passportResult.getMes();
                if (mes == null) {
                    mes = "[0105]" + appContext.getString(R.string.study_account_login_error);
                }
                listener.onLoginFailure(mes);
            }
        } catch (Throwable e) {
            // This catches anything thrown above, including a null passportResult or an exception
            // from a listener call, and reports it as [0101]; a listener that throws again here is
            // not caught.
            e.printStackTrace();
            listener.onLoginFailure("[0101]" + appContext.getString(R.string.study_account_login_error));
        }
    }

    @Override
    public void onError(Throwable e) {
        listener.onLoginFailure(ErrorMessageUtil.getErrorMessage(appContext, e));
    }
}
