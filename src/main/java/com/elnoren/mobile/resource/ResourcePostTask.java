/*
 * Sends a fire-and-forget POST in the background to the URL passed as the first execute parameter
 * and always returns null. With no URL or no network nothing is sent. Otherwise the pairs from
 * setParams are posted if they were set, or else the bare URL is posted, so setParams must be
 * called before execute.
 */
package com.elnoren.mobile.resource;

import android.content.Context;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class ResourcePostTask extends MyAsyncTask {

    private Context context;
    private List<NameValuePair> params;

    public ResourcePostTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendPost((String[]) params);
    }

    protected Void sendPost(String[] params) {
        String url = "";
        if (params != null && params.length > 0)
            url = params[0];
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        if (this.params != null) {
            NetworkUtils.postParams(url, this.params, false, true);
        } else {
            NetworkUtils.postUrl(url);
        }
        return null;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }


}
