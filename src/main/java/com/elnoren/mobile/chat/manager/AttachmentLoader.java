/*
 * Fetches attachment lists from the server on AsyncTask background threads and reports each stage
 * to a TaskCallback. loadAttachments requests by a time range and loadAttachmentPage by chat id
 * and page number; both issue an HTTP GET, read the "data" array of the JSON reply and map it with
 * Gson into a list of Attachment. The callback gets onPreExecute on the calling thread before the
 * request and the parsed list, or null, in onPostExecute. Paged loads also report a "more" flag
 * through onUpdateProgress. No state is kept between calls, so each call runs its own task.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.ContextHolder;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentLoader extends ContextHolder {

    public AttachmentLoader(Context context) {
        super(context);
    }

    /**
     * 加载附件列表
     */
    public void loadAttachments(String timeRange, final TaskCallback callback) {
        // An empty time range returns at once, so the callback hears nothing, not even
        // onPreExecute.
        if (StringUtils.isEmpty(timeRange)) {
            return;
        }
        AsyncTask<String, Boolean, List<Attachment>> task = new AsyncTask<String, Boolean, List<Attachment>>() {

            @Override
            protected List<Attachment> doInBackground(String... params) {
                return loadAttachmentsInBackground(params[0]);
            }

            @Override
            protected void onPostExecute(List<Attachment> attachments) {
                onLoadFinished(attachments);
            }

            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            // Runs on the background thread and returns null for an empty response, a reply
            // without a data array or a JSONException; the callback then receives null in
            // onPostExecute.
            protected List<Attachment> loadAttachmentsInBackground(String timeRange) {
                String url = ApiUrls.helloInfoUrl(timeRange);
                String result = NetworkUtils.httpGet(url);
                if (StringUtils.isEmpty(result)) {
                    return null;
                }
                try {
                    JSONObject obj = NBSJSONObjectInstrumentation.init(result);
                    JSONArray jsonArray = obj.optJSONArray("data");
                    // A missing "data" array makes jsonArray null, so there is nothing to load.
                    if (jsonArray == null) {
                        return null;
                    }
                    // The array is turned back into text so Gson can map it to an ArrayList of
                    // Attachment through the TypeToken below.
                    String jsonBody = jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString();
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    return gson.fromJson(jsonBody, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onLoadFinished(List<Attachment> result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        };
        // The time range travels as the single task parameter and is read back as params[0] in
        // doInBackground.
        task.execute(timeRange);
    }

    public void loadAttachmentPage(final String chatId, final int page, final TaskCallback callback) {
        // An empty chatId returns without starting a task or calling the callback; page is passed
        // unchanged into the message-list URL.
        if (StringUtils.isEmpty(chatId)) {
            return;
        }
        new AsyncTask<String, Boolean, List<Attachment>>() {
            @Override
            protected List<Attachment> doInBackground(String... params) {
                // execute() passes no parameters, so the request is built from the captured chatId
                // and page instead.
                return loadAttachments();
            }

            @Override
            protected void onPostExecute(List<Attachment> list) {
                onLoadFinished(list);
            }

            @Override
            protected void onProgressUpdate(Boolean[] values) {
                onUpdateProgress(values);
            }

            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            protected List<Attachment> loadAttachments() {
                String url = ApiUrls.msgListUrl(chatId, page);
                String result = NetworkUtils.httpGet(url);
                if (StringUtils.isEmpty(result)) {
                    return null;
                }
                try {
                    JSONObject obj = NBSJSONObjectInstrumentation.init(result);
                    JSONArray jsonArray = obj.optJSONArray("data");
                    String jsonBody = jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString();
                    // A reply without "more" counts as having no further pages.
                    boolean more = obj.optBoolean("more", false);
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    List<Attachment> list = gson.fromJson(jsonBody, type);
                    // The flag goes to onProgressUpdate on the main thread, and it is posted
                    // before the task finishes, so the callback learns whether further pages exist
                    // before onPostExecute delivers the list.
                    publishProgress(more);
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onUpdateProgress(Boolean... values) {
                if (callback != null) {
                    // Only the first value is forwarded: the single flag published above.
                    callback.onUpdateProgress(values[0]);
                }
            }

            protected void onLoadFinished(List<Attachment> list) {
                if (callback != null) {
                    callback.onPostExecute(list);
                }
            }
        }.execute();
    }
}
