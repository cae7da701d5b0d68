/*
 * Builds signed request URLs for the approval reminder endpoints and starts the background tasks
 * that call them. Each URL carries an hour-resolution datetime stamp and a fixed sign value. It
 * also carries an enc digest over the same parameters, written as bracketed key=value pairs in
 * alphabetical key order and followed by the secret. The query and the digest input therefore have
 * to change together. create stores the application context in a static field shared by all
 * instances, and parseTips turns a tip response into LastedApprovalTips or null.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.content.Context;
import android.util.Log;

import com.elnoren.library.json.GsonProvider;
import com.gartetor.util.HashUtils;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

public class ApprovalApi {

    private static Context context;
    public static ApprovalApi create(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold an Activity.
        ApprovalApi.context = context.getApplicationContext();
        return new ApprovalApi();
    }

    // enc is a digest over the sorted parameters plus the shared sign secret
    public static String buildListUrl(String deptid, String userid, int cpage) {
        // The stamp has hour resolution, so the datetime value and the enc built from it change
        // once an hour.
        String datetime = TimeFormatter.formatNow("yyyyMMddHH");
        // pageSize=10 appears both in the query and in the digest input, so a new page size has to
        // be changed in both places.
        String url = "https://office-api.example/api/approve/remind/list?"
                + "aprvUserId=" + userid
                + "&cpage=" + cpage
                + "&deptId=" + deptid
                + "&datetime=" + datetime
                + "&enc=" + HashUtils.digest("[aprvUserId=" + userid + "][cpage=" + cpage + "][datetime="
                + datetime
                + "][deptId=" + deptid + "][pageSize=10][sign=officeApp][YOUR_SIGN_SECRET]")
                + "&pageSize=10"
                + "&sign=officeApp";
        Log.i("aaa", url);
        return url;
    }

    /**
     * Same signing scheme as the list URL, without the paging parameters.
     */
    public static String buildTipUrl(String deptid, String userid) {
        String datetime = TimeFormatter.formatNow("yyyyMMddHH");
        String url = "https://office-api.example/api/approve/remind/tip?"
                + "aprvUserId=" + userid
                + "&deptId=" + deptid
                + "&datetime=" + datetime
                + "&enc=" + HashUtils.digest("[aprvUserId=" + userid + "][datetime="
                + datetime
                + "][deptId=" + deptid + "][sign=officeApp][YOUR_SIGN_SECRET]")
                + "&sign=officeApp";
        Log.i("aaa", url);
        return url;
    }

    public static String buildReadUpdateUrl(String deptId, String userId, int aprvTypeId, int aprvId) {
        String datetime = TimeFormatter.formatNow("yyyyMMddHH");
        // The query order differs from the digest order. Only the digest input keeps the keys
        // alphabetical: aprvId, aprvTypeId, aprvUserId, datetime, deptId, sign.
        String url = "https://office-api.example/api/approve/remind/tip/read/update?"
                + "deptId=" + deptId
                + "&aprvUserId=" + userId
                + "&aprvId=" + aprvId
                + "&aprvTypeId=" + aprvTypeId
                + "&datetime=" + datetime
                + "&sign=officeApp"
                + "&enc=" + HashUtils.digest("[aprvId=" + aprvId + "][aprvTypeId=" + aprvTypeId + "][aprvUserId=" + userId
                + "][datetime=" + datetime
                + "][deptId=" + deptId
                + "][sign=officeApp"
                + "][YOUR_SIGN_SECRET]");
        Log.i("aaa", url);
        return url;
    }

    /**
     * Like the read-update URL but without aprvTypeId, which is also left out of the digest.
     */
    public static String buildStatusUrl(String deptId, String userId, int aprvId) {
        String datetime = TimeFormatter.formatNow("yyyyMMddHH");
        String url = "https://office-api.example/api/approve/remind/status?"
                + "deptId=" + deptId
                + "&aprvUserId=" + userId
                + "&aprvId=" + aprvId
                + "&sign=officeApp"
                + "&datetime=" + datetime
                + "&enc=" + HashUtils.digest("[aprvId=" + aprvId + "][aprvUserId=" + userId
                + "][datetime=" + datetime
                + "][deptId=" + deptId + "][sign=officeApp"
                + "][YOUR_SIGN_SECRET]");
        Log.i("aaa", url);
        return url;
    }

    public void submitUpdate(String deptId, String userId, int aprvTypeId, int aprvId, UpdateCallback callback) {
        // The task does the request off the main thread and calls the callback on the main thread.
        // Under AsyncTask rules this must be called from the main thread.
        new UpdateTask(callback, deptId, userId, aprvTypeId, aprvId).execute();
    }

    public void loadStatus(String deptId, String userId, int aprvId, ApprovalCallback callback) {
        new LatestApprovalTask(callback, deptId, userId, aprvId).execute();
    }

    /**
     * Returns the data field parsed as LastedApprovalTips only when success is present and true
     * and data is non-empty. A missing or false flag, empty data, or any exception while parsing
     * gives null, which callers treat as failure.
     */
    public static LastedApprovalTips parseTips(String raw) {
        try {
            JSONObject jsonObject = new JSONObject(raw);
            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                String data = jsonObject.getString("data");
                if (!StringUtils.isEmpty(data)) {
                    return GsonProvider.fromJson(data, LastedApprovalTips.class);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
