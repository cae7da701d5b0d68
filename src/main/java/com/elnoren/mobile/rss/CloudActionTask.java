package com.elnoren.mobile.rss;

import android.text.TextUtils;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends one cloud-sync action (subscribe, unsubscribe, register a push client...) to the URL it
 * is executed with, posting the form params when set, and reports the server's "result" code
 * (1 done, 2 not logged in, 3 already there, 0 failed). Without a URL nothing is sent and the
 * result is 0, so the caller keeps the action for later.
 */
public class CloudActionTask extends MyAsyncTask<String, Void, Integer> {
    private List<NameValuePair> params;

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            return 0;
        }
        try {
            String json = params == null ? NetworkUtils.fetch(urls[0])
                    : NetworkUtils.fetchWithParams(urls[0], params, false, false);
            if (TextUtils.isEmpty(json)) {
                return 0;
            }
            return new JSONObject(json).optInt("result", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
