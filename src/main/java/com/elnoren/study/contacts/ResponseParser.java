/*
 * Fetches a URL as text and turns a JSON envelope with result, msg and errorMsg fields into a
 * Response. A nonzero result marks success, and the msg string is parsed with Gson into the
 * requested class. A zero or missing result copies errorMsg into the response message. Each
 * failure path returns a Response with a message instead of throwing.
 */
package com.elnoren.study.contacts;

import android.text.TextUtils;

import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.group.util.GsonUtils;
import com.gartetor.util.NetworkUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专用返回数据解析(result msg errorMsg)
 */
@NBSInstrumented
public class ResponseParser<T> {
    public Response<T> parse(String url, Class<T> className) {
        Response<T> response = new Response<>();
        String content;
        try {
            if (TextUtils.isEmpty(url)) {
                response.setMsg("url为空");
                return response;
            }
            content = NetworkUtils.getString(url);
            if (TextUtils.isEmpty(content)) {
                response.setMsg("数据为空");
                return response;
            }

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
            // optInt defaults to 0, so a missing or non-numeric result counts as failure. Any
            // nonzero value, such as 1 or -1, counts as success.
            boolean result = jsonObject.optInt("result", 0) != 0;
            response.setResult(result);
            if (result) {
                // optString returns an empty string when msg is absent, which parseData turns into
                // null data. An object or array value comes back as its JSON text, which Gson then
                // parses.
                String msg = jsonObject.optString("msg");
                response.setData(parseData(msg, className));
            } else {
                // Unlike optString, getString throws when errorMsg is missing. That lands in the
                // catch below, which sets the generic data-error message.
                String errorMsg = jsonObject.getString("errorMsg");
                response.setMsg(errorMsg);
            }
        } catch (Exception e) {
            // A read timeout and a connect timeout get separate messages, told apart by exception
            // type; every other exception gets the generic message.
            if (e instanceof SocketTimeoutException) {
                response.setMsg("服务响应超时");
            } else if (e instanceof ConnectTimeoutException) {
                response.setMsg("服务请求超时");
            } else {
                response.setMsg("请求数据异常");
            }
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns null for an empty msg or when GsonUtils throws JSONException. Other exceptions reach
     * the catch in parse.
     */
    private T parseData(String msg, Class<T> className) {
        if (!TextUtils.isEmpty(msg)) {
            try {
                return GsonUtils.parseObject(msg, className);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
