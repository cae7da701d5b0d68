package com.elnoren.reader.net;

import com.elnoren.library.network.OkHttpClients;

import okhttp3.OkHttpClient;

/**
 * The one shared OkHttpClient of its callers, made on first use by the network library's builder with the app's
 * default timeouts, headers and cookies (OkHttpClients.createDefaultClient).
 */
public class OkHttpClientBuilder {

    private OkHttpClient client;

    private OkHttpClientBuilder() {
    }

    public static OkHttpClientBuilder getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = OkHttpClients.createDefaultClient().build();
        }
        return client;
    }

    private static class InstanceHolder {
        static final OkHttpClientBuilder instance = new OkHttpClientBuilder();
    }
}
