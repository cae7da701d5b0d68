package com.elnoren.library.network;

import com.elnoren.library.network.retrofit.ApiClientBuilder;

/**
 * Another name callers use for NetworkManager: each call gives a new client builder.
 */
public class NetworkClient {

    public static ApiClientBuilder getInstance() {
        return NetworkManager.createRetrofit();
    }

    public static ApiClientBuilder newInstance() {
        return NetworkManager.createRetrofit();
    }
}
