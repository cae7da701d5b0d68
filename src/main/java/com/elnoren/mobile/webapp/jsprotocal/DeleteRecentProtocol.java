/*
 * Deletes a recently visited entry once the user confirms, then reports the outcome to the web
 * page. The payload's cataid and key select the entry. A confirm dialog then chooses between two
 * paths. The delete button starts a background delete that answers with status 1. The cancel
 * button answers at once with status 0. Both answers echo the original JSON with an added status
 * field and go back through triggerEvent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.recent.RecentResourceService;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除最近访问
 * 
 */
@JsProtocol(protocolName = "CLIENT_DEL_RECENTLY")
public class DeleteRecentProtocol extends BaseJsProtocol {

    /**
     * This static executor is shared by every instance, so deletes from all pages run through the
     * same executor.
     */
    private static final Executor executor = ExecutorFactory.newExecutor();

    public DeleteRecentProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(final String jsonStr) {
        // A blank payload shows no dialog and sends no answer.
        if (StringUtils.isBlank(jsonStr)) {
            return;
        }

        // The task is built up front but only started from the delete button. An AsyncTask can be
        // executed only once, so each request creates a new one.
        final AsyncTask<Context, Void, String> task = new AsyncTask<Context, Void, String>() {

            @Override
            protected String doInBackground(Context... params) {
                Context context = params[0];
                String result = null;
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // When a key is absent, optString returns an empty string, and that empty
                    // string is passed on to the delete as is.
                    String cataid = jsonObj.optString("cataid");
                    String key = jsonObj.optString("key");
                    // The stored log row for the current account is removed first, then the
                    // recent-resources list is reset for the same cataid and key pair.
                    ResourceLogDao.getInstance(context).deleteResource(AccountManager.getInstance().getCurrentAccount().getUid(), cataid, key);
                    RecentResourceService.getInstance().resetRecentResources(cataid, key);
                    // For example, {"cataid":"a","key":"b"} comes back as
                    // {"cataid":"a","key":"b","status":1}.
                    jsonObj.put("status", 1);
                    result = jsonObj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, which is where the result is handed back
                // to the page.
                onResult(result);
            }

            protected void onResult(String result) {
                if (!StringUtils.isEmpty(result)) {
                    // 将完成的任务信息推送给网页
                    triggerEvent(result);
                }
            }
        };

        ConfirmDialog deleteConfirmDialog = new ConfirmDialog(getActivity());
        deleteConfirmDialog.setMessage("确认删除？");
        // The dialog is not cancelable, so it closes only through one of its two buttons and the
        // page gets one of the two answers.
        deleteConfirmDialog.setCancelable(false);
        deleteConfirmDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The application context is passed to the background work instead of the
                // activity.
                task.executeOnExecutor(executor, getActivity().getApplication());
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // web触发了删除浏览记录事件,但是用户取消删除
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Status 0 tells the page that the user declined. If the JSON is invalid here,
                    // the error is only logged and nothing is sent.
                    jsonObj.put("status", 0);
                    triggerEvent(jsonObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        deleteConfirmDialog.show();
    }

}
