/*
 * Sends GET and form POST requests asynchronously through the shared client from
 * OkHttpClientBuilder and hands each result to the caller's Callback. Every call is created
 * through the network instrumentation wrapper. The single instance is created lazily through the
 * holder class.
 */
package com.elnoren.mobile.wifi.location;

import com.elnoren.reader.net.OkHttpClientBuilder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@NBSInstrumented
public class HttpRequester {

    private List<String> requestQueue = new ArrayList<>();
    public static HttpRequester getInstance() {
        return InstanceHolder.instance;
    }

    public void get(final String url, final Callback callback) {

        OkHttpClient client = OkHttpClientBuilder.getInstance().getClient();
        final Request mRequest = (new okhttp3.Request.Builder()).get().url(url).build();

        // A non-null client always passes the instanceof test, so the call is created by
        // NBSOkHttp3Instrumentation.newCall.
        Call call = !(client instanceof OkHttpClient) ? client.newCall(mRequest) : NBSOkHttp3Instrumentation.newCall(client, mRequest);
        // enqueue returns at once. OkHttp invokes the callback on one of its own threads, so UI
        // work inside it must be moved to the main thread.
        call.enqueue(callback);
    }

    public void post(final String url, final FormBody body, final Callback callback) {
        OkHttpClient client = OkHttpClientBuilder.getInstance().getClient();
        final Request mRequest = (new Request.Builder()).post(body).url(url).build();

        Call call = !(client instanceof OkHttpClient) ? client.newCall(mRequest) : NBSOkHttp3Instrumentation.newCall(client, mRequest);
        call.enqueue(callback);

    }

    private HttpRequester() {
    }

    private static class InstanceHolder {
        static final HttpRequester instance = new HttpRequester();
    }
}
