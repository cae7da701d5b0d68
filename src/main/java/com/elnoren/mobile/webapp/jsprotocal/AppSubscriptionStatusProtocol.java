/*
 * Answers a web page's query on whether an app is subscribed for the current account.
 * checkSubscription parses the page's JSON, which carries either "appid" or "appurl". It asks
 * isSubscribed to search every table name the database helper reports, then sends the same JSON
 * back through trigger under this protocol's name with an added "status" of 1 or 0. Blank or
 * unparsable input, or input with neither key, gets no reply.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.mobile.rss.database.DatabaseHelper;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 订阅状态回调
 */
@JsProtocol(protocolName = "CLIENT_APP_SUBSCRIPTION_STATUS")
public class AppSubscriptionStatusProtocol extends BaseJsProtocol {

    public AppSubscriptionStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        checkSubscription(json);
    }

    public void checkSubscription(String json) {
        if (com.gartetor.util.StringUtils.isBlank(json)) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String appid = jsonObject.optString("appid");
        boolean isSubscribed = false;
        // "appid" takes precedence, since optString returns an empty string for a missing key and
        // "appurl" is read only then. Example: {"appid":"","appurl":"u"} is looked up by URL.
        if (com.gartetor.util.StringUtils.isBlank(appid)) {
            //appid,url 必传其一
            String appurl = jsonObject.optString("appurl");
            if (com.gartetor.util.StringUtils.isBlank(appurl)) return;
            isSubscribed = isSubscribed(appurl, false);
        } else {
            isSubscribed = isSubscribed(appid, true);
        }
        try {
            // Writing into the parsed object keeps every field the page sent, so the reply is the
            // request plus "status".
            jsonObject.put("status", isSubscribed ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        trigger(getProtocolName(), jsonObject.toString());
    }

    /**
     * Returns true as soon as any table's dao reports a match for the current account's uid and
     * fid, and later tables are not checked. A null or empty table list gives false without
     * touching the account.
     */
    public boolean isSubscribed(String idOrUrl, boolean isAppId) {
        List<String> list = DatabaseHelper.getInstance(activity).getTableNames();
        if (list == null || list.isEmpty()) return false;
        for (String tableName : list) {
            AppDao appDao = AppDao.getInstance(getActivity(), tableName);
            if (isAppId) {
                if (appDao.isSubscribedByAppId(idOrUrl, AccountManager.getInstance().getCurrentAccount().getUid(),
                        AccountManager.getInstance().getCurrentAccount().getFid())) {
                    return true;
                }
            } else {
                if (appDao.isSubscribedByUrl(idOrUrl, AccountManager.getInstance().getCurrentAccount().getUid(),
                        AccountManager.getInstance().getCurrentAccount().getFid())) {
                    return true;
                }
            }
        }
        return false;
    }
}
