/*
 * Holds network settings (debug flag, user agent, accept language, header provider and cookie
 * store) that can only be set through Builder. The fields are final, so changing a config means
 * calling toBuilder, editing the result and building a new instance.
 */
package com.elnoren.library.network;

import com.elnoren.library.network.okhttp.CookieStore;

public class NetworkConfig {

    private final boolean debug;
    private final String userAgent;
    private final String acceptLanguage;
    private final NetworkLogger headers;
    private final CookieStore cookieJar;

    /**
     * Copies the builder's fields, so later edits to the builder leave this config unchanged.
     */
    private NetworkConfig(Builder builder) {
        this.debug = builder.debug;
        this.userAgent = builder.userAgent;
        this.acceptLanguage = builder.acceptLanguage;
        this.headers = builder.headers;
        this.cookieJar = builder.cookieJar;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public NetworkLogger getHeaders() {
        return headers;
    }

    public CookieStore getCookieJar() {
        return cookieJar;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {

        /**
         * Unset fields stay null, or false for debug; NetworkHelper replaces null ones with
         * defaults when read.
         */
        boolean debug;
        String userAgent;
        String acceptLanguage;
        NetworkLogger headers;
        CookieStore cookieJar;

        public Builder() {
        }

        /**
         * A null config gives an empty builder, the same as the no-argument constructor.
         */
        public Builder(NetworkConfig config) {
            if (config != null) {
                this.debug = config.debug;
                this.userAgent = config.userAgent;
                this.acceptLanguage = config.acceptLanguage;
                this.headers = config.headers;
                this.cookieJar = config.cookieJar;
            }
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setAcceptLanguage(String acceptLanguage) {
            this.acceptLanguage = acceptLanguage;
            return this;
        }

        public Builder setHeaders(NetworkLogger headers) {
            this.headers = headers;
            return this;
        }

        public Builder setCookieJar(CookieStore cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        /**
         * Each call creates a new config, so one builder can produce several independent configs.
         */
        public NetworkConfig build() {
            return new NetworkConfig(this);
        }
    }
}
