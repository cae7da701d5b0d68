/*
 * Marks one approval item as read in the background. The constructor or the setters supply the
 * department, user, type and item ids, which must be set before execute. doInBackground sends the
 * signed read-update URL and turns the response into true or false. onPostExecute then reports
 * that result to the callback on the main thread.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.AsyncTask;

import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

public class UpdateTask extends AsyncTask<String, Void, Boolean> {

    private UpdateCallback callback;
    private String deptId;
    private String userId;
    private int aprvTypeId;
    private int aprvId;

    public UpdateTask(UpdateCallback callback, String deptId, String userId, int aprvTypeId, int aprvId) {
        this.callback = callback;
        this.deptId = deptId;
        this.userId = userId;
        this.aprvTypeId = aprvTypeId;
        this.aprvId = aprvId;
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAprvTypeId(int aprvTypeId) {
        this.aprvTypeId = aprvTypeId;
    }

    public void setAprvId(int aprvId) {
        this.aprvId = aprvId;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        boolean result = false;
        String raw = NetworkUtils.fetch(ApprovalApi.buildReadUpdateUrl(deptId, userId, aprvTypeId, aprvId));
        // an empty response or one without a "success" flag counts as success
        if (!StringUtils.isEmpty(raw)) {
            try {
                JSONObject jsonObject = new JSONObject(raw);
                // For example, {"success":true} and {} both give true, and {"success":false} gives
                // false. The else-if branch runs only when the flag is present and false.
                if ((jsonObject.has("success") && jsonObject.getBoolean("success")) || !jsonObject.has("success")) {
                    result = true;
                } else if ((jsonObject.has("success") && !jsonObject.getBoolean("success"))) {
                    result = false;
                }
            } catch (Exception e) {
                // A response that is not a JSON object counts as failure, unlike an empty
                // response.
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    protected void deliverResult(Boolean result) {
        // doInBackground never returns null, so the unboxing here always has a value. Exactly one
        // callback method runs when a callback is set.
        if (result && callback != null) {
            callback.onSuccess();
        }
        if (callback != null && !result) {
            callback.onFailure("更新失败");
        }
    }
}
