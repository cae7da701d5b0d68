package com.elnoren.mobile.webapp;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts a resource subscription (the form set by setParams, e.g. "resinfo") to the subscribe URL
 * given to start, and hands the server's answer as a String to the callback's onPostExecute
 * (null when the URL is empty or the post failed).
 */
public class ResourceSubscribeTask extends MyAsyncTask<String, Void, String> {

    private List<NameValuePair> params;

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public void start(String url) {
        execute(url);
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    @Override
    protected String fetchResult(String... urls) {
        String url = urls != null && urls.length > 0 ? urls[0] : null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        if (params != null) {
            return NetworkUtils.postParams(url, params, false, true);
        }
        return NetworkUtils.postUrl(url);
    }
}
