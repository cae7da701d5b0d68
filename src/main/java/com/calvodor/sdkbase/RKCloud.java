package com.calvodor.sdkbase;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calvodor.sdkbase.interfaces.InitCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry of the cloud SDK (chat, calls and multi-party meetings): keeps the application context and the user's
 * account, sends {@link Request}s to the API host and hands pushed messages to the callback registered for their
 * channel.
 */
public final class RKCloud {

    private static final String TAG = "RKCloud";

    /** The SDK's API host. */
    private static final String API_HOST = "http://api.rkcloud.example";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /** Largest media file a message may carry, in bytes. */
    private static final long MEDIA_MMS_MAX_SIZE = 10L * 1024 * 1024;
    /** Longest video a message may carry, in seconds. */
    private static final int VIDEO_MMS_MAX_DURATION = 30;

    private static Context context;
    private static String appId;
    private static String appSecret;
    private static volatile boolean initSuccess;

    private static String userName;
    private static String uid;
    private static String pwd;
    private static String displayName;

    private static final SparseArray<MessageCallBack> messageCallBacks = new SparseArray<>();

    /** Calls and meetings each send their requests in order on their own thread. */
    private static final ExecutorService avExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService multiVoiceExecutor = Executors.newSingleThreadExecutor();

    private RKCloud() {
    }

    /**
     * Pushed messages of one channel (0: user-defined messages, 6: meetings).
     */
    public interface MessageCallBack {
        void onMessageReceive(ArrayList<String> messages);
    }

    /**
     * Keeps the application context and the application's credentials. Without a context or either credential the
     * SDK stays uninitialised and the callback hears onFail.
     */
    public static void init(Context ctx, String id, String secret, InitCallBack callBack) {
        if (ctx == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(secret)) {
            initSuccess = false;
            if (callBack != null) {
                callBack.onFail(1);
            }
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = id;
        appSecret = secret;
        initSuccess = true;
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public static boolean isSDKInitSuccess() {
        return initSuccess;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAPIHost() {
        return API_HOST;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUid() {
        return uid;
    }

    public static String getPwd() {
        return pwd;
    }

    /** The name shown to the other side in call notifications. */
    public static String notificationDisplayName() {
        return displayName;
    }

    public static long getMediaMmsMaxSize() {
        return MEDIA_MMS_MAX_SIZE;
    }

    public static int getVideoMmsMaxDuration() {
        return VIDEO_MMS_MAX_DURATION;
    }

    public static void setMessageCallBack(int channel, MessageCallBack callBack) {
        synchronized (messageCallBacks) {
            if (callBack == null) {
                messageCallBacks.remove(channel);
            } else {
                messageCallBacks.put(channel, callBack);
            }
        }
    }

    /** Sends a call request on the calls' thread; its callback hears the result there. */
    public static void avRequest(Request request) {
        enqueue(avExecutor, request);
    }

    /** Sends a meeting request on the meetings' thread; its callback hears the result there. */
    public static void multiVoiceRequest(Request request) {
        enqueue(multiVoiceExecutor, request);
    }

    /** Sends a chat request on the calling thread and returns its result. */
    public static Result directChatRequest(Request request) {
        return execute(request);
    }

    private static void enqueue(ExecutorService executor, final Request request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (request.isCancelled()) {
                    return;
                }
                Result result = execute(request);
                if (!request.isCancelled() && request.mHttpCallback != null) {
                    request.mHttpCallback.onThreadResponse(result);
                }
            }
        });
    }

    private static Result execute(Request request) {
        HttpURLConnection connection = null;
        try {
            String form = encode(request.params);
            String address = (request.host == null ? "" : request.host) + request.url;
            if (request.method == Request.Method.GET && form.length() > 0) {
                address += (address.contains("?") ? "&" : "?") + form;
            }
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(request.method.name());
            if (request.method == Request.Method.POST) {
                byte[] body = form.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status != HttpURLConnection.HTTP_OK) {
                return new Result(request.type, request.requesterId, status, body);
            }
            return new Result(request.type, request.requesterId, resultCodeOf(body), body);
        } catch (SocketTimeoutException e) {
            RKCloudLog.w(TAG, "request timeout, url=" + request.url);
            return new Result(request.type, request.requesterId, Result.TIMEOUT, null);
        } catch (Exception e) {
            RKCloudLog.w(TAG, "request failed, url=" + request.url + ", info=" + e.getMessage());
            return new Result(request.type, request.requesterId, Result.NO_NETWORK, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The answer's own "code"/"result" field when it has one, otherwise 0; an answer that is no JSON is 9997. */
    private static int resultCodeOf(String body) {
        if (TextUtils.isEmpty(body)) {
            return Result.BAD_RESPONSE;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(body);
            if (json.has("code")) {
                return json.optInt("code", Result.BAD_RESPONSE);
            }
            if (json.has("result")) {
                return json.optInt("result", Result.BAD_RESPONSE);
            }
            return Result.SUCCESS;
        } catch (org.json.JSONException e) {
            return Result.BAD_RESPONSE;
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
