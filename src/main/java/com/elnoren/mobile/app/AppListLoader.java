package com.elnoren.mobile.app;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Refreshes the state of the current user's subscribed apps of one catalog from the server: an
 * app whose server entry differs from the stored one is rewritten. Runs on the calling thread.
 */
public class AppListLoader {

    private boolean changed = false;

    /**
     * Loads the catalog's apps and updates the stored ones that changed; isChanged tells whether
     * any did. A failed request or an unreadable reply changes nothing.
     */
    public void loadAppList(Context context, String cataId) {
        changed = false;
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null || TextUtils.isEmpty(cataId)) {
            return;
        }
        Result result = new LoaderHelper().load(context, ApiUrls.getCataResourceUrl(context, cataId));
        JSONArray array = toArray(result.getRawData());
        if (array == null) {
            return;
        }
        List<AppInfo> remoteApps = AppInfoParser.parseList(array.toString());
        AppDao appDao = AppDao.getInstance(context, cataId);
        List<AppInfo> localApps = appDao.listByOwnerAndUnit(account.getUid(), account.getFid());
        if (localApps == null) {
            return;
        }
        for (AppInfo local : localApps) {
            for (AppInfo remote : remoteApps) {
                if (!TextUtils.equals(local.getAid(), remote.getAid())) {
                    continue;
                }
                if (!TextUtils.equals(local.getJsonStr(), remote.getJsonStr())) {
                    // The server entry replaces the stored one; owner, unit and order stay.
                    remote.setOwner(local.getOwner());
                    remote.setUnitId(local.getUnitId());
                    remote.setOrder(local.getOrder());
                    if (appDao.updateApp(remote)) {
                        changed = true;
                    }
                }
                break;
            }
        }
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * The reply is the list itself, or an object holding it under "data" (directly or as
     * data.list).
     */
    private static JSONArray toArray(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            String text = raw.trim();
            if (text.startsWith("[")) {
                return new JSONArray(text);
            }
            JSONObject object = new JSONObject(text);
            JSONArray array = object.optJSONArray("data");
            if (array == null && object.optJSONObject("data") != null) {
                array = object.optJSONObject("data").optJSONArray("list");
            }
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
