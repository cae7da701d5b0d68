/*
 * Sends screen-cast commands to a server through a singleton controller whose cast state the
 * server reports. fetchScreenCastStatus and startScreenCast ask the status endpoint for that state
 * and store the returned integer; setState writes it directly. Whenever the state becomes 0, the
 * floating PPT window is dismissed. Most send methods return at once unless the state equals
 * STATE_ACTIVE, so a status fetch or setState must come first. Requests leave the caller's thread
 * through raw threads using NetworkUtils, DataLoadThread with a multipart body or a bare URL, one
 * LoaderManager loader, or NetworkManager, whose results reach a CastListener.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.fanya.PptFloatManager;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.Status;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.PPTClassResponseResult;
import com.elnoren.mobile.clouddisk.bean.ScreenCastStatusResponseResult;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreenCastController2 {

    public static final int STATE_UNKNOWN = -1;  // 状态未知
    public static final int STATE_IDLE = 0;    // 空闲
    public static final int STATE_ACTIVE = 1;  // 有效

    /**
     * Starts as STATE_UNKNOWN, so every state-gated method is a no-op until a status response or
     * setState supplies a value.
     */
    private int state = STATE_UNKNOWN;

    /**
     * Created lazily by getInstance and shared by all callers, so the state field is shared
     * app-wide.
     */
    private static ScreenCastController2 instance;

    /**
     * One id serves every loadPagedDataWithLoader call, so at most one paged request loader exists
     * per LoaderManager at a time.
     */
    private static int LOADER_ID = 30566;

    private static Handler handler;

    private CastListener listener;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static ScreenCastController2 getInstance() {
        if (instance == null) {
            synchronized (ScreenCastController2.class) {
                if (instance == null) {
                    instance = new ScreenCastController2();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭屏幕直播
     */
    public void closePptLiveScreen(Context context) {
        // Only STATE_ACTIVE lets the command through; STATE_IDLE, STATE_UNKNOWN and any other
        // server value return silently.
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        // The post runs on its own thread so the caller returns immediately; any JSON or network
        // exception is only printed and nothing is reported back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiUrls.sendCmdToClientUrl();
                    List<NameValuePair> jsonParms = new ArrayList<>();
                    JSONObject tempObj = new JSONObject();
                    // The data form field carries a JSON object whose cmd value names the action,
                    // here {"cmd":"colsePPTLiveScreen"} with no content.
                    tempObj.put("cmd", "colsePPTLiveScreen");
                    jsonParms.add(new BasicNameValuePair("data", tempObj.toString()));
                    NetworkUtils.post(url, jsonParms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fire-and-forget GET whose whole request, including opt, is encoded into the URL by ApiUrls;
     * the response is ignored.
     */
    public void sendCastCommand(Context context, final String courseId, final String chapterId, final int num, final int direction, final int opt) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiUrls.buildCourseChapterToScreenUrl(courseId, chapterId, num, direction, opt);
                    NetworkUtils.get(url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Same as sendCastCommand but without opt, using a different URL builder; failures are printed
     * only.
     */
    public void sendRemoteCommand(Context context, final String courseId, final String chapterId, final int num, final int direction) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiUrls.courseChapterToScreenUrl(courseId, chapterId, num, direction);
                    NetworkUtils.get(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Not gated by state: posts the file description to beginPptClass and relays progress to
     * castListener. The activity must also be a LifecycleOwner, because it is cast to one for
     * observe, which ties delivery of updates to that activity's lifecycle.
     */
    public void castCloudDiskFile(Activity activity, CloudDiskFile1 file, CastListener castListener) {
        NetworkManager.getInstance()
                .with(new ResponseBodyParser<PPTClassResponseResult>() {
                    @Override
                    public PPTClassResponseResult parse(ResponseBody responseBody) throws IOException {
                        // Reads the whole body as one string and lets Gson map it onto
                        // PPTClassResponseResult; a malformed body surfaces as a Gson exception
                        // from the parser.
                        String responseString = responseBody.string();
                        return GsonProvider.getGson().fromJson(responseString, PPTClassResponseResult.class);
                    }
                })
                .baseUrl("https://mobilelearn.example/")
                .create(CloudDiskApi.class)
                .beginPptClass(buildFileJson(file))
                .observe((LifecycleOwner) activity, new Observer<ApiResponse<PPTClassResponseResult>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<PPTClassResponseResult> response) {
                        dispatch(response);
                    }

                    // Loading maps to onReady, and success and error both map to onResponse, so
                    // the listener tells them apart through the ApiResponse itself; any other
                    // status produces no callback.
                    public void dispatch(@Nullable ApiResponse<PPTClassResponseResult> response) {
                        if (response.isLoading()) {
                            if (castListener != null)
                                castListener.onReady();
                        } else if (response.isSuccess()) {
                            if (castListener != null)
                                castListener.onResponse(response);
                        } else if (response.isError()) {
                            if (castListener != null)
                                castListener.onResponse(response);

                        }
                    }
                });
    }

    /**
     * Returns a JSON string with objectId, size, name, suffix and, when present, resid. An
     * exception inside the block is printed and the JSON built up to that point is still returned.
     */
    private String buildFileJson(CloudDiskFile1 file) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", file.getObjectId());
            jsonObject.put("size", file.getSize());
            String fileName = file.getName();
            jsonObject.put("name", fileName);
            String suffix = file.getSuffix();
            // A blank suffix is derived from the text after the last dot: "slides.pptx" gives
            // lastIndexOf 6, so substring(7) is "pptx". A name with no dot gives lastIndexOf -1,
            // so the whole name, such as "report", becomes the suffix.
            jsonObject.put("suffix", StringUtils.isBlank(suffix) ? fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()) : suffix);
            // resid is left out entirely rather than sent empty when the file has none.
            if (!StringUtils.isBlank(file.getResid())) {
                jsonObject.put("resid", file.getResid());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Forwards a toScreen command only when the given JSON asks for it. For example,
     * {"toScreen":1,"toScreenUrl":"u"} posts
     * data={"cmd":"toScreen","content":{"opt":1,"url":"u"}}.
     */
    public void sendToScreen(Context context, String json) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The empty check runs inside the thread, after the state gate; malformed JSON
                    // throws JSONException, which is printed.
                    if (StringUtils.isEmpty(json)) return;
                    JSONObject jsonObject = new JSONObject(json);
                    int toScreen = jsonObject.optInt("toScreen", 0);
                    String toScreenUrl = jsonObject.optString("toScreenUrl");
                    // A missing or zero toScreen sends nothing, and a missing toScreenUrl becomes
                    // "" through optString.
                    if (toScreen == 0) return;
                    String url = ApiUrls.sendCmdToClientUrl();
                    List<NameValuePair> jsonParms = new ArrayList<>();
                    JSONObject tempObj = new JSONObject();
                    JSONObject contentJson = new JSONObject();
                    tempObj.put("cmd", "toScreen");
                    contentJson.put("opt", 1);
                    contentJson.put("url", toScreenUrl);
                    tempObj.put("content", contentJson);
                    String str = tempObj.toString();
                    jsonParms.add(new BasicNameValuePair("data", str));
                    NetworkUtils.post(url, jsonParms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows url as a toast, then asks the status endpoint for the cast state. On success the
     * listener is called before the state is updated, so inside onResponse getState still returns
     * the previous value.
     */
    public void startScreenCast(Context context, String url, final CastListener castListener) {
        ToastUtils2.showToast(context, url);
        NetworkManager.getInstance().with(new ResponseBodyParser<ScreenCastStatusResponseResult>() {
            @Override
            public ScreenCastStatusResponseResult parse(ResponseBody responseBody) throws IOException {
                String responseString = responseBody.string();
                return GsonProvider.getGson().fromJson(responseString, ScreenCastStatusResponseResult.class);
            }
        }).baseUrl("https://x.example/").create(CloudDiskApi.class).getScreenCastStatus().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Wraps the raw Retrofit response: a 2xx code becomes SUCCESS and anything else
                // ERROR. For non-2xx responses Retrofit's body() is null, so an ERROR response
                // carries no data.
                ApiResponse apiResponse = new ApiResponse<>(response.isSuccessful() ? Status.SUCCESS : Status.ERROR, response.code(), response.body(), new Throwable());
                if (apiResponse.isSuccess()) {
                    if (castListener != null) {
                        castListener.onResponse(apiResponse);
                    }
                    if (apiResponse.data != null) {
                        ScreenCastStatusResponseResult statusResponseResult = (ScreenCastStatusResponseResult) apiResponse.data;
                        // The server integer is stored unchecked: 1 opens every gated sender,
                        // while 0 closes them and dismisses the PPT float through resetFanyaState.
                        ScreenCastController2.this.state = statusResponseResult.getData();
                        ScreenCastController2.this.resetFanyaState();
                    }
                } else {
                    // A non-2xx reply reaches the listener but leaves state untouched, and a
                    // transport failure in onFailure does neither.
                    if (castListener != null) {
                        castListener.onResponse(apiResponse);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * @param defState state for failed loading
     */
    public void fetchScreenCastStatus(final int defState) {
        NetworkManager.getInstance().with(new ResponseBodyParser<ScreenCastStatusResponseResult>() {
            @Override
            public ScreenCastStatusResponseResult parse(ResponseBody responseBody) throws IOException {
                String responseString = responseBody.string();
                return GsonProvider.getGson().fromJson(responseString, ScreenCastStatusResponseResult.class);
            }
        }).baseUrl("https://x.example/").create(CloudDiskApi.class).getScreenCastStatus().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ApiResponse apiResponse = new ApiResponse<>(response.isSuccessful() ? Status.SUCCESS : Status.ERROR, response.code(), response.body(), new Throwable());
                if (apiResponse.isSuccess()) {
                    // A 2xx reply with a null body keeps the current state and does not fall back
                    // to defState.
                    if (apiResponse.data != null) {
                        ScreenCastStatusResponseResult statusResponseResult = (ScreenCastStatusResponseResult) apiResponse.data;
                        ScreenCastController2.this.state = statusResponseResult.getData();
                        ScreenCastController2.this.resetFanyaState();
                    }
                } else {
                    ScreenCastController2.this.state = defState;
                    ScreenCastController2.this.resetFanyaState();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ScreenCastController2.this.state = defState;
                ScreenCastController2.this.resetFanyaState();
            }
        });
    }


    /**
     * Shortcut that never requests openInCurrent.
     */
    public void loadDataWithLoader(Context context, String url, LoaderManager loadermanager, int type) {
        loadPagedDataWithLoader(context, url, loadermanager, type, false);
    }

    /**
     * Sends one URL for display through a Loader, rebuilding the loader each call. Empty URLs and
     * any state other than active return before the LoaderManager is touched.
     */
    public void loadPagedDataWithLoader(Context context, String url, LoaderManager loadermanager, int type, boolean openInCurrent) {

        if (StringUtils.isEmpty(url))
            return;

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        // initLoader reuses an existing loader with the same id instead of building a new one, so
        // the old loader must be destroyed first or the new entity would never be sent.
        loadermanager.destroyLoader(LOADER_ID);
        try {
            MultipartEntity multipartEntity = new MultipartEntity();
            // The slide description goes as a single multipart part named jsonData, encoded as
            // UTF-8.
            multipartEntity.addPart("jsonData", new StringBody(buildSlideJson(url, type, openInCurrent), Charset.forName("UTF-8")));
            String requestUrl = ApiUrls.resourceToScreenUrl();
            Bundle args = new Bundle();
            // The request URL travels in the args bundle under apiUrl, while the body travels
            // separately through the callbacks object.
            args.putString("apiUrl", requestUrl);
            // The callbacks destroy the loader once it finishes, so each call results in one
            // request and no result is passed back to the caller.
            loadermanager.initLoader(LOADER_ID, args, new DataLoaderCallbacks(context, multipartEntity, loadermanager));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as the loader path with openInCurrent false, but sent through a detached
     * DataLoadThread, so it needs no LoaderManager and returns no result.
     */
    public void loadPageDataAsync(Context context, String url, int type) {
        if (StringUtils.isEmpty(url))
            return;

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        try {
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("jsonData", new StringBody(buildSlideJson(url, type, false), Charset.forName("UTF-8")));
            String requestUrl = ApiUrls.resourceToScreenUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", requestUrl);

            // The application context is passed so the thread keeps no reference to a short-lived
            // Activity.
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a playback report as multipart form fields, with numbers sent as their decimal text,
     * for example timeLong 1500 as "1500". Any exception while building the parts is printed and
     * nothing is sent.
     */
    public void reportPlaybackState(Context context, String panelid, int messageType, String puid, long timeLong, long atime, int opt) {

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        try {
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("panelid", new StringBody(panelid, Charset.forName("UTF-8")));
            multipartEntity.addPart("messageType", new StringBody(messageType + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("puid", new StringBody(puid, Charset.forName("UTF-8")));
            multipartEntity.addPart("timeLong", new StringBody(timeLong + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("atime", new StringBody(atime + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("opt", new StringBody(opt + "", Charset.forName("UTF-8")));
            String requestUrl = ApiUrls.imMessageToScreenUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", requestUrl);

            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the scroll endpoint with resType fixed at 10 and controlMoveType fixed at 1
     * alongside the caller's values.
     */
    public void reportControlMove(Context context, int messageType, String panelId, long timeLong, long atime, int direction) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("resType", new StringBody(10 + "", Charset.forName("UTF-8")));
            entity.addPart("direction", new StringBody(direction + "", Charset.forName("UTF-8")));
            entity.addPart("messageType", new StringBody(messageType + "", Charset.forName("UTF-8")));
            entity.addPart("panelid", new StringBody(panelId, Charset.forName("UTF-8")));
            entity.addPart("timeLong", new StringBody(timeLong + "", Charset.forName("UTF-8")));
            entity.addPart("atime", new StringBody(atime + "", Charset.forName("UTF-8")));
            entity.addPart("controlMoveType", new StringBody(1 + "", Charset.forName("UTF-8")));

            String requestUrl = ApiUrls.scrollUrl();
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", requestUrl);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, bundle, entity);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, url "u", type 2 and openInCurrent true give type 2, opt 1, openInCurrent 1 and
     * urls ["u"]; any other type omits openInCurrent. An empty url leaves only type and opt,
     * though callers already reject empty URLs.
     */
    private static String buildSlideJson(String url, int type, boolean openInCurrent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("opt", 1);
            JSONArray array = new JSONArray();
            if (!StringUtils.isEmpty(url)) {
                if (type == 2 && openInCurrent) {
                    jsonObject.put("openInCurrent", 1);
                }
                array.put(url);
                jsonObject.put("urls", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends jsonData {"type":type,"opt":0} to the resource endpoint; passing -1 as type sends just
     * {"opt":0}, because buildTypeOptJson drops it.
     */
    public void sendOptRequest(Context context, int type) {

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("jsonData", new StringBody(buildTypeOptJson(type, 0), Charset.forName("UTF-8")));
            String requestUrl = ApiUrls.resourceToScreenUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", requestUrl);

            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the same opt-0 request as sendOptRequest, but only for type 2 with a non-blank
     * invalidUrl; invalidUrl is only tested and is never sent.
     */
    public void sendOptRequestIfValid(Context context, int type, String invalidUrl) {

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        try {
            if (type == 2 && !StringUtils.isBlank(invalidUrl)) {
                MultipartEntity multipartEntity = new MultipartEntity();
                multipartEntity.addPart("jsonData", new StringBody(buildTypeOptJson(type, 0), Charset.forName("UTF-8")));
                String requestUrl = ApiUrls.resourceToScreenUrl();
                Bundle args = new Bundle();
                args.putString("apiUrl", requestUrl);
                DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
                loadThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bare-URL request: the panel, topic and direction are all encoded into the URL, and no body
     * entity is given. Unlike most senders, it hands the caller's own context to the thread.
     */
    public void sendResourceTopic(Context context, String panelId, long topicId, int direction) {

        if (StringUtils.isEmpty(panelId))
            return;

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        // topicId is turned into text by concatenation, so 42 becomes "42".
        String requestUrl = ApiUrls.topicToScreenUrl(panelId, "" + topicId, direction);
        Bundle args = new Bundle();
        args.putString("apiUrl", requestUrl);
        DataLoadThread loadThread = new DataLoadThread(context, 0, args);
        loadThread.start();
    }

    /**
     * Builds the target with noteToScreenUrl from the panel id and page; an empty panel id returns
     * before the state gate is checked.
     */
    public void sendSlideByIndex(Context context, String panelId, int page) {

        if (StringUtils.isEmpty(panelId))
            return;

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        String requestUrl = ApiUrls.noteToScreenUrl(panelId, page);
        Bundle args = new Bundle();
        args.putString("apiUrl", requestUrl);
        DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args);
        loadThread.start();
    }


    /**
     * Same shape as sendSlideByIndex but through noticeToScreenUrl.
     */
    public void sendChapterPage(Context context, String panelId, int page) {

        if (StringUtils.isEmpty(panelId))
            return;

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        String requestUrl = ApiUrls.noticeToScreenUrl(panelId, page);
        Bundle args = new Bundle();
        args.putString("apiUrl", requestUrl);
        DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args);
        loadThread.start();
    }


    /**
     * Opens the in-app web viewer on the video control page and passes the video as form post data
     * with mimeType 3; openWebViewerAlt differs only in using 4.
     */
    public void openWebViewer(Context context, String url, String title) {
        try {
            if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
                return;

            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.videoControlPageUrl());
            params.setUseClientTool(2);
            if (!StringUtils.isBlank(url)) {
                // Encoding keeps the URL as one form value, so "a?b=1&c=2" becomes
                // "a%3Fb%3D1%26c%3D2" and its ampersand cannot split the post data. A blank url is
                // left as it is.
                url = URLEncoder.encode(url, "UTF-8");
            }
            String postData = buildVideoUrlParams(url, title, 3);
            params.setPostData(postData);
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            // Any failure here, including from startActivity, is caught and printed, so the caller
            // gets no signal that the viewer did not open.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identical to openWebViewer except that the post data carries mimeType 4.
     */
    public void openWebViewerAlt(Context context, String url, String title) {

        try {
            if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
                return;

            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.videoControlPageUrl());
            params.setUseClientTool(2);
            if (!StringUtils.isBlank(url)) {
                url = URLEncoder.encode(url, "UTF-8");
            }
            String postData = buildVideoUrlParams(url, title, 4);
            params.setPostData(postData);
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds form-encoded post data, adding name only for a non-blank title. For example, url "v",
     * title "A B" and 3 give "videoURL=v&name=A+B&mimeType=3", because URLEncoder turns a space
     * into +. url is expected to be encoded already.
     */
    private String buildVideoUrlParams(String url, String title, int mineType) {
        try {
            String content = "";
            if (StringUtils.isBlank(title)) {
                content = "videoURL=" + url + "&" + "mimeType=" + mineType;
            } else {
                content = "videoURL=" + url + "&" + "name=" + URLEncoder.encode(title, "utf-8") + "&" + "mimeType=" + mineType;
            }
            return content;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding were unsupported, which the Java platform rules out, so
        // callers get "" only in theory.
        return "";
    }


    /**
     * A type of -1 leaves type out of the JSON, while opt is always present; for example, (-1, 0)
     * gives {"opt":0} and (2, 0) gives {"type":2,"opt":0}.
     */
    private static String buildTypeOptJson(int type, int opt) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (type != -1)
                jsonObject.put("type", type);
            jsonObject.put("opt", opt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Posts to the scroll endpoint: percent is included only when non-blank, and host is sent as
     * screenUrl.
     */
    public void sendDirectionAndPercent(Context context, int direction, String percent, String host) {

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        //send Request
        MultipartEntity multipartEntity = new MultipartEntity();
        String requestUrl;
        try {
            multipartEntity.addPart("direction", new StringBody("" + direction, Charset.forName("UTF-8")));
            if (!StringUtils.isBlank(percent))
                multipartEntity.addPart("percent", new StringBody(percent, Charset.forName("UTF-8")));
            multipartEntity.addPart("screenUrl", new StringBody(host, Charset.forName("UTF-8")));
            requestUrl = ApiUrls.scrollUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", requestUrl);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every key of the data object in map into a string form part, then appends direction
     * and controlMoveType 1. For example, {"data":{"uuid":"x","page":3}} yields uuid="x",
     * page="3", direction and controlMoveType="1".
     */
    public void sendDataMap(Context context, String map, int direction) {

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        MultipartEntity multipartEntity = new MultipartEntity();
        String requestUrl;
        try {
            JSONObject jsonObject = new JSONObject(map);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            // If map has no data object, optJSONObject returns null and keys() throws; the
            // exception is printed and nothing is sent.
            Iterator iterator = dataObj.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String data = dataObj.optString(key);
                multipartEntity.addPart(key, new StringBody(data, Charset.forName("UTF-8")));
            }
            // addPart appends, so a direction or controlMoveType key already inside data produces
            // a second part with the same name.
            multipartEntity.addPart("direction", new StringBody("" + direction, Charset.forName("UTF-8")));
            multipartEntity.addPart("controlMoveType", new StringBody("" + 1, Charset.forName("UTF-8")));

            requestUrl = ApiUrls.scrollUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", requestUrl);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll request with resType fixed at 3, identifying the target by uuid.
     */
    public void sendResType3(Context context, String uuid, int direction) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("resType", new StringBody(3 + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("direction", new StringBody(direction + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("uuid", new StringBody(uuid, Charset.forName("UTF-8")));
            multipartEntity.addPart("controlMoveType", new StringBody(1 + "", Charset.forName("UTF-8")));
            String requestUrl = ApiUrls.scrollUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", requestUrl);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll request with resType fixed at 6, carrying both uuid and topicId.
     */
    public void sendResType6(Context context, String uuid, long topicId, int direction) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("resType", new StringBody(6 + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("direction", new StringBody(direction + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("uuid", new StringBody(uuid, Charset.forName("UTF-8")));
            multipartEntity.addPart("topicId", new StringBody(topicId + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("controlMoveType", new StringBody(1 + "", Charset.forName("UTF-8")));

            String requestUrl = ApiUrls.scrollUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", requestUrl);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll request with resType fixed at 9; the identifier is sent under the field name idCode.
     */
    public void sendResType9(Context context, String idcode, int direction) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("resType", new StringBody(9 + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("direction", new StringBody(direction + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("idCode", new StringBody(idcode, Charset.forName("UTF-8")));
            multipartEntity.addPart("controlMoveType", new StringBody(1 + "", Charset.forName("UTF-8")));

            String url = ApiUrls.scrollUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll request with resType fixed at 4, carrying the course, the chapter and num as text.
     */
    public void sendCourseChapter(Context context, String courseId, String chapterId, int num, int direction) {

        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;

        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("resType", new StringBody(4 + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("direction", new StringBody(direction + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
            multipartEntity.addPart("chapterId", new StringBody(chapterId + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("num", new StringBody(num + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("controlMoveType", new StringBody(1 + "", Charset.forName("UTF-8")));

            String url = ApiUrls.scrollUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts courseId and opt to the course catalog endpoint; unlike the scroll senders it has no
     * direction or controlMoveType.
     */
    public void sendCourseOpt(Context context, String courseId, int opt) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
            multipartEntity.addPart("opt", new StringBody(opt + "", Charset.forName("UTF-8")));

            String url = ApiUrls.courseCatalogToScreenUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll request with resType fixed at 8, identifying the target by courseId only.
     */
    public void sendResType8(Context context, String courseId, int direction) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("resType", new StringBody(8 + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("direction", new StringBody(direction + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
            multipartEntity.addPart("controlMoveType", new StringBody(1 + "", Charset.forName("UTF-8")));

            String url = ApiUrls.scrollUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args, multipartEntity);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bare-URL request to the URL choiceClassUrl builds from the panel id and baseUrl; no body is
     * sent.
     */
    public void sendApiUrlRequest(Context context, String panelId, String baseUrl) {
        if (state == STATE_UNKNOWN || state != STATE_ACTIVE)
            return;
        try {
            String requestUrl = ApiUrls.choiceClassUrl(panelId, baseUrl);
            Bundle args = new Bundle();
            args.putString("apiUrl", requestUrl);
            DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, args);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Writing the state here has the same effect as a server update: 0 also dismisses the PPT
     * float, and 1 opens all gated senders.
     */
    public void setState(int state) {
        this.state = state;
        resetFanyaState();
    }

    /**
     * Only the value 0 (STATE_IDLE) dismisses the float; STATE_UNKNOWN, STATE_ACTIVE and any other
     * number leave it as it is.
     */
    private void resetFanyaState() {
        if (state == 0) {
            PptFloatManager.getInstance().dismiss();
        }
    }

    public void setListener(CastListener listener) {
        this.listener = listener;
    }

    /**
     * castCloudDiskFile calls onReady while loading and onResponse on success or error, and
     * startScreenCast calls onResponse for any HTTP reply.
     */
    public interface CastListener {

        public void onResponse(ApiResponse apiResponse);

        void onReady();

        void onResult(Result result);
    }

    /**
     * Static, so it holds no reference to the controller, only the context, body entity and
     * manager it was given.
     */
    private static class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private Context context;
        private MultipartEntity entity;
        private LoaderManager loaderManager;

        /**
         * Does no background work when a load completes; all handling happens in onLoadFinished.
         */
        private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, int loaderId, Result result) {

            }
        };

        public DataLoaderCallbacks(Context context, MultipartEntity entity, LoaderManager loaderManager) {
            this.context = context;
            this.entity = entity;
            this.loaderManager = loaderManager;
        }

        @Override
        public Loader onCreateLoader(int id, @Nullable Bundle args) {
            // Every loader this creates sends the entity passed to the constructor, which is why
            // loadPagedDataWithLoader builds a new callbacks object for each request.
            DataLoader mLoader = new DataLoader(context, args, this.entity);
            mLoader.setOnCompleteListener(completeListener);
            return mLoader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            // The loader's data is cast to Result, so the DataLoader is expected to deliver that
            // type.
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        public void handleLoadResult(@NonNull Loader<Result> loader, Result result) {
            // Destroying the finished loader frees LOADER_ID, so the next initLoader builds a
            // fresh loader instead of redelivering this result.
            this.loaderManager.destroyLoader(loader.getId());
        }
    }
}
