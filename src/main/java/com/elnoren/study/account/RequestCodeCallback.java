/*
 * Adapts a request-code network result to a ForwardingAccountListener. The server status decides
 * between onSuccess and onFailure, each carrying the server message, and transport errors become
 * onFailure with a message built from the exception.
 */
package com.elnoren.study.account;

import android.content.Context;

import com.elnoren.library.network.retrofit.ResultCallback;
import com.elnoren.library.util.ErrorMessageUtil;

class RequestCodeCallback implements ResultCallback<RequestCodeResult> {
    private Context appContext;
    private ForwardingAccountListener listener;

    RequestCodeCallback(Context context, ForwardingAccountListener listener) {
        // The application context is kept only for building error messages.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onSuccess(RequestCodeResult requestCodeResult) {
        if (requestCodeResult.isStatus()) {
            listener.onSuccess(requestCodeResult.getMes());
        } else {
            listener.onFailure(requestCodeResult.getMes());
        }
    }

    @Override
    public void onError(Throwable e) {
        listener.onFailure(ErrorMessageUtil.getErrorMessage(appContext, e));
    }
}
