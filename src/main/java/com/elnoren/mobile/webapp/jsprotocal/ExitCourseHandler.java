/*
 * Handles CLIENT_EXIT_COURSE, which means leaving a class. The class id from the payload is
 * removed from the current account's stored course resources, and the course resource list is
 * reloaded. Both RSS timestamps are then set to now, and the hosting activity is finished.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.resource.MyCourseResourceManager;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_EXIT_COURSE")
@NBSInstrumented
public class ExitCourseHandler extends BaseJsProtocol {
    public ExitCourseHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        // A null payload skips the removal but still resets the timestamps and finishes the
        // activity. A JSONException takes the same path after it is printed.
        if (protocol != null) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(protocol);
                String clazzId = jsonObject.optString("clazzid");

                CourseResourceDao dao = CourseResourceDao.getInstance(activity);
                AccountManager accountManager = AccountManager.getInstance();
                // The row is matched by the current user's id, the literal type string shown here
                // and the class id. Only JSONException is caught, so other failures from the
                // delete or the reload leave handleProtocol before the activity finishes.
                dao.deleteOne(accountManager.getCurrentAccount().getUid(),
                        "100000002", clazzId);
                MyCourseResourceManager.getInstance().loadResources(activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These steps run outside the if block, so they happen whether or not a class was removed.
        RssPrefs.setLastReadTime(activity, System.currentTimeMillis());
        RssPrefs.setLastRefreshTime(activity, System.currentTimeMillis());
        getActivity().finish();
    }
}
