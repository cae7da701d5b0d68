/*
 * Adds a fixed set of parameters to each outgoing request. For GET they are appended to the URL
 * query; for any other method value, null included, they become a form body sent as POST. A null
 * or empty map leaves the request as it is. The map is read anew on each call, so later changes to
 * it show up.
 */
package com.elnoren.library.network.okhttp.interceptor;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求提拦截器(支持URL与form格式数据)
 */
public class RequestInterceptor implements Interceptor {

    public enum METHOD {POST, GET}

    private METHOD method;
    private Map<String, String> params;
    /**
     * Null means OkHttp's default encoding; otherwise it is the charset passed to URLEncoder for
     * GET and to the form builder for POST.
     */
    private Charset charset;

    public RequestInterceptor(METHOD method, Map<String, String> params) {
        this(method, params, null);
    }

    public RequestInterceptor(METHOD method, Map<String, String> params, Charset charset) {
        this.method = method;
        this.params = params;
        this.charset = charset;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        METHOD method = this.method;
        Map<String, String> params = this.params;
        Charset charset = this.charset;
        if (params != null && !params.isEmpty()) {
            if (method == METHOD.GET) {
                HttpUrl.Builder builder = request.url().newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    // Null names are skipped, names are trimmed, and a null value becomes an empty
                    // string, so the entry " a " mapped to null adds "a=".
                    if (name == null) continue;
                    name = name.trim();
                    if (value == null) value = "";
                    if (charset != null) {
                        // With a charset, the name and value first go through URLEncoder using that
                        // charset's name, then are added to the URL as already encoded.
                        builder.addEncodedQueryParameter(URLEncoder.encode(name, charset.toString()),
                                URLEncoder.encode(value, charset.toString()));
                    } else {
                        // Without a charset, OkHttp percent-encodes the name and value itself.
                        builder.addQueryParameter(name, value);
                    }
                }
                HttpUrl url = builder.build();
                request = request.newBuilder().url(url).build();
            } else {
                FormBody.Builder builder;
                if (charset != null) {
                    builder = new FormBody.Builder(charset);
                } else {
                    builder = new FormBody.Builder();
                }
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
                FormBody formBody = builder.build();
                if (formBody != null) {
                    // post() replaces the method with POST and any existing body with the form.
                    request = request.newBuilder().post(formBody).build();
                }
            }
        }
        return chain.proceed(request);
    }
}
