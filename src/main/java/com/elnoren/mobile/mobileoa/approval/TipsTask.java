/*
 * Fetches the reminder tips in the background. doInBackground builds the signed tip URL, fetches
 * it and parses it through ApprovalApi.parseTips. The result is then delivered on the main thread.
 * The setters only take effect if called before execute, because doInBackground reads the fields.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.AsyncTask;

import com.gartetor.util.NetworkUtils;

public class TipsTask extends AsyncTask<String, Void, LastedApprovalTips> {

    private TipsCallback callback;
    private String deptId;
    private String userId;

    public TipsTask(String deptId, String userId, TipsCallback callback) {
        this.callback = callback;
        this.deptId = deptId;
        this.userId = userId;
    }

    public void setCallback(TipsCallback callback) {
        this.callback = callback;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected LastedApprovalTips doInBackground(String... strings) {
        LastedApprovalTips tips = null;
        String raw = NetworkUtils.fetch(ApprovalApi.buildTipUrl(deptId, userId));
        // A null from parsing stands for every failure case, whether the response was unusable,
        // unsuccessful or unparsable.
        tips = ApprovalApi.parseTips(raw);
        return tips;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(LastedApprovalTips tips) {
        deliverResult(tips);
    }

    protected void deliverResult(LastedApprovalTips tips) {
        // Exactly one of the two callbacks runs when a callback is set. With no callback, the
        // result is dropped.
        if (tips != null && callback != null) {
            callback.onSuccess(tips);
        }
        if (callback != null && tips == null) {
            callback.onFailure("请求失败");
        }
    }
}
