/*
 * Handles the page's certify-status report: reads certifyStatus from the request JSON, writes it
 * onto the accounts given by AccountManager, then posts a RefreshDataEvent with the status and the
 * raw request on the default EventBus.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountFilter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷新认证状态
 */
@JsProtocol(protocolName = "CLIENT_REFRESH_CERTIFY_STATUS")
public class CertifyStatusRefreshExecutor extends BaseJsProtocol {
    public CertifyStatusRefreshExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(final String request) {
        // Stays 2 when the request is blank or not valid JSON. A valid object without
        // certifyStatus gives 0 through optInt.
        int status = 2;
        if (!StringUtils.isBlank(request)) {
            try {
                JSONObject json = new JSONObject(request);
                status = json.optInt("certifyStatus");
                final int finalStatus = status;
                // The filter only sets the value on each account handed to it, and it returns true
                // every time.
                AccountManager.getInstance().updateAccounts(new AccountFilter() {
                    @Override
                    public boolean isAllowed(Account account) {
                        account.setIsCertify(finalStatus);
                        return true;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Posted in every case, including blank or unparsable requests.
        RefreshDataEvent event = new RefreshDataEvent(status, request);
        EventBus.getDefault().post(event);

    }
}
