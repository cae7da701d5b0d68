/*
 * Pins or unpins a recent record at the web page's request and reports the outcome back as an
 * event. handleProtocol reads topsign from the JSON: 1 runs the background task at once, 0 first
 * asks the user to confirm, and any other value does nothing, including the value left by a
 * payload that fails to parse. The task looks up the current account's resource log and uploads
 * the new top sign with it. It then updates the local record and echoes the original JSON, with a
 * status field added, through triggerEvent on the main thread.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.recent.RecentResourceService;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 置顶常用记录
 *
 */
@JsProtocol(protocolName = "CLIENT_TOP_RECENT_RECORD")
public class TopRecentRecordProtocol extends BaseJsProtocol {

    /**
     * Static, so tasks from every instance share this one executor.
     */
    private static final Executor executor = ExecutorFactory.newExecutor();

    public TopRecentRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(final String json) {
        if (StringUtils.isBlank(json)) {
            return;
        }
        AsyncTask<Application, Void, String> task = new AsyncTask<Application, Void, String>() {
            @Override
            protected String doInBackground(Application... params) {
                // Runs off the main thread. The Application passed to executeOnExecutor arrives
                // here as params[0].
                return process(params);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }

            protected String process(Application... params) {
                try {
                    Application app = params[0];
                    JSONObject dataObject = new JSONObject(json);
                    String key = dataObject.optString("key");
                    String cataid = dataObject.optString("cataid");
                    int topsign = dataObject.optInt("topsign");

                    ResourceLog resourceLog = ResourceLogDao.getInstance(activity).
                            getResource(AccountManager.getInstance().getCurrentAccount().getUid(), cataid, key);
                    RecentResourceService.getInstance().uploadResourceWithType(cataid, key, topsign,resourceLog);
                    boolean result = RecentRecordManager.getInstance().updateTopSign(app, cataid, key, topsign);
                    // status is 1 when the local update reports success and 0 otherwise. It is
                    // added beside the caller's own fields so the page can match the reply to its
                    // request.
                    dataObject.put("status", result ? 1 : 0);

                    return dataObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A malformed payload yields null, and handleResult then sends no event.
                return null;
            }

            protected void handleResult(String s) {
                if (!StringUtils.isBlank(s)) {
                    triggerEvent(s);
                }
            }
        };
        // -1 stands for a missing topsign or an unparsable payload, and it matches neither branch
        // below.
        int topSign = -1;
        try {
            JSONObject object = new JSONObject(json);
            topSign = object.optInt("topsign", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (topSign == 1) {
            task.executeOnExecutor(executor, getActivity().getApplication());
        } else if (topSign == 0) {
            final Activity activity = getActivity();
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage("确定要取消常用吗？");
            // Not cancelable, so the dialog closes only through one of its two buttons.
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming runs the same task that topsign 1 runs directly.
                    task.executeOnExecutor(executor, getActivity().getApplication());
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining sends the original payload back with status 0, so the page still
                    // gets an answer.
                    try {
                        JSONObject dataObject = new JSONObject(json);
                        dataObject.put("status", 0);
                        triggerEvent(dataObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        }
    }
}
