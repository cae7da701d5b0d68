/*
 * Abstract provider of a HeaderInterceptor; DefaultHeaderProvider is the implementation
 * NetworkHelper uses when nothing else is configured.
 */
package com.elnoren.library.network;

import com.elnoren.library.network.okhttp.interceptor.HeaderInterceptor;

public abstract class NetworkLogger {

    public abstract HeaderInterceptor createInterceptor();
}
