/*
 * Builds the Apache HttpClient used for downloads. It sets HTTP/1.1 and browser-compatible
 * cookies, pools up to 64 connections with 32 per route, and registers plain and TLS schemes on
 * ports 80 and 443. It routes through the default ProxySelector and adds credentials when given.
 * The constructors are private, so create is the only way to get an instance.
 */
package com.elnoren.download.tasks;

import com.gartetor.util.NetworkUtils;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadHttpClient extends DefaultHttpClient {
    public static final int CONNECTION_TIMEOUT_MS = 30000;
    public static final int SOCKET_TIMEOUT_MS = 30000;
    /**
     * These two go to the same parameter keys that setConnectionTimeout and setSoTimeout overwrite
     * later in create, so the timeouts in effect are CONNECTION_TIMEOUT_MS and SOCKET_TIMEOUT_MS,
     * 30 s each.
     */
    public static final int PARAM_CONNECTION_TIMEOUT_MS = 30000 * 2;
    public static final int PARAM_SOCKET_TIMEOUT_MS = 30000 * 3;


    private DownloadHttpClient() {
        super();
    }

    private DownloadHttpClient(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
    }

    private DownloadHttpClient(HttpParams params) {
        super(params);
    }

    public static DownloadHttpClient create(String userAgent, String userName, String password) {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, PARAM_CONNECTION_TIMEOUT_MS);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, PARAM_SOCKET_TIMEOUT_MS);

        ConnManagerParams.setMaxTotalConnections(params, 64);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));

        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        } else {
            HttpProtocolParams.setUserAgent(params, NetworkUtils.DEFAULT_USER_AGENT);
        }

        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setLinger(params, 8000);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets one client run requests from several threads at once,
        // within the connection limits set above.
        ThreadSafeClientConnManager conman = new ThreadSafeClientConnManager(params, schemeRegistry);

        DownloadHttpClient client = new DownloadHttpClient(conman, params);
        // Routes through the system proxy (http.proxyHost/http.proxyPort) when one is set, as HttpModule's client.
        client.setRoutePlanner(new org.apache.http.impl.conn.ProxySelectorRoutePlanner(schemeRegistry, java.net.ProxySelector.getDefault()));
        // Credentials are set only when both user name and password are non-null. The scope with
        // null host, port -1 and null realm matches any host, port and realm.
        if (userName != null && password != null) {
            client.getCredentialsProvider().setCredentials(
                    new AuthScope(null, -1, null),
                    new UsernamePasswordCredentials(userName, password));
        }
        return client;
    }
}
