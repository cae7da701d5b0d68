/*
 * Answers the page's CLIENT_CLASSICAL_COURSE_DOWNLOADED request. It reads courseId from the JSON
 * content and queries the local chapter table for the current account's chapters of that course
 * whose download_status is 2. The IDs found are returned through webClient as a JSON array. JSON
 * errors are logged under the "rk" tag, and no reply is sent for them.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.util.Log;

import com.elnoren.mobile.rklive.RkChapterDao;
import com.elnoren.mobile.rklive.RkChapterEntity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 获取某门课已经下载的章节ID
 */
@JsProtocol(protocolName = "CLIENT_CLASSICAL_COURSE_DOWNLOADED")
@NBSInstrumented
public class CourseChapterIdsProtocol extends BaseJsProtocol {
    private Activity hostActivity;

    public CourseChapterIdsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.hostActivity = activity;
        // protocolName is the event name that sendJsResult uses for the reply.
        protocolName = "CLIENT_CLASSICAL_COURSE_DOWNLOADED";
    }

    @Override
    public void handleProtocol(String content) {
        // Without a client there is nobody to answer, so nothing is queried.
        if (webClient == null) return;
        try {
            JSONObject jsonObject = new JSONObject(content);
            int courseId = jsonObject.getInt("courseId");
            AccountManager accountManager = AccountManager.getInstance();
            // The filter combines the current account's puid, the requested course and
            // download_status 2.
            String condition = "puid="+accountManager.getCurrentAccount().getPuid()+" and course_id="+courseId+" and download_status=2";
            RkChapterDao dao = RkChapterDao.getInstance(hostActivity);
            List<RkChapterEntity> chapterEntities = dao.queryChapters(condition);
            StringBuilder builder = new StringBuilder();
            if (chapterEntities != null && chapterEntities.size() > 0) {
                for (RkChapterEntity entity : chapterEntities) {
                    builder.append(entity.getId()).append(",");
                }
            }
            String result;
            if (builder.length() > 0) {
                // Example: IDs 12 and 15 build "12,15,"; dropping the trailing comma gives
                // {"chapterId":[12,15]}. No matches give {"chapterId":[]}.
                result = "{\"chapterId\":[" + builder.substring(0,builder.length()-1)+"]}";
            } else {
                result = "{\"chapterId\":[" + "]}";
            }
            webClient.sendJsResult(protocolName, result);
        } catch (JSONException e) {
            Log.e("rk", Log.getStackTraceString(e));
        }
    }
}
