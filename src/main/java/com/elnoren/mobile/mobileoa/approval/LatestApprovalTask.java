/*
 * Fetches the newest approval for an account and approval type on a background thread and reports
 * it through an ApprovalCallback. doInBackground requests the status URL, parses
 * "data.approveNewest" into latestInfo, and returns whether that worked, storing errorMessage
 * otherwise. onPostExecute then hands the flag to deliverResult, which calls onSuccess or onError
 * on the main thread.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.AsyncTask;
import android.util.Log;

import com.elnoren.library.json.GsonProvider;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class LatestApprovalTask extends AsyncTask<String, Void, Boolean> {

    private ApprovalCallback callback;
    private String fid;
    private String puid;
    private int typeId;
    /**
     * Filled in doInBackground and read in deliverResult only when the task succeeded.
     */
    ApprovalInfo latestInfo;
    /**
     * Set on each failing path before doInBackground returns false, and passed to onError.
     */
    String errorMessage;

    /**
     * fid, puid and typeId are read in doInBackground, so they and the setters below take effect
     * only if set before execute is called.
     */
    public LatestApprovalTask(ApprovalCallback callback, String fid, String puid, int typeId) {
        this.callback = callback;
        this.fid = fid;
        this.puid = puid;
        this.typeId = typeId;
    }

    public void setCallback(ApprovalCallback callback) {
        this.callback = callback;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The request URL comes from the fields, not from the execute arguments.
        String url = ApprovalApi.buildStatusUrl(fid, puid, typeId);
        String data = NetworkUtils.doGet(url);
        Log.i("aaa", data);
        // An empty response fails the task before any JSON parsing is tried.
        if (StringUtils.isEmpty(data)) {
            errorMessage = "";
            return false;//返回数据为空
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                JSONObject resultObj = NBSJSONObjectInstrumentation.init(jsonObject.getString("data"));
                // Success requires "success" to be true and a non-empty "approveNewest" inside the
                // re-parsed "data" string. A missing "data" throws and lands in the catch.
                if (resultObj.has("approveNewest") && !StringUtils.isEmpty(resultObj.getString("approveNewest"))) {
                    latestInfo = GsonProvider.fromJson(resultObj.getString("approveNewest"),
                            ApprovalInfo.class);
                    return true;//获取成功
                }
                errorMessage = "";
                return false;//获取不成功
            } else {
                errorMessage = "";
                return false;
            }
        } catch (Exception e) {
            errorMessage = "";
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverResult(aBoolean);
    }

    /**
     * Calls at most one callback method and does nothing when callback is null.
     */
    protected void deliverResult(Boolean aBoolean) {
        if (aBoolean && callback != null) {
            callback.onSuccess(latestInfo);
            return;
        }
        if (callback != null && !aBoolean) {
            callback.onError(errorMessage);
        }
    }
}
