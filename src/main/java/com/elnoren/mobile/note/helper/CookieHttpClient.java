/*
 * Sends POST requests through a new Apache HttpClient for each call and shares cookies with the
 * Android WebView cookie store. Every post overload ends in the four-argument post. It puts the
 * stored cookies for the URL into a Cookie header and adds an Accept-Language header taken from
 * the app locale. On each redirect, and on the final 200 response, it writes any Set-Cookie
 * headers back into CookieManager under the URL that sent them. Any status other than 200 throws
 * NetworkException, and the client's connection manager is shut down after every call, so
 * connections are never reused between requests.
 */
package com.elnoren.mobile.note.helper;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.elnoren.core.AppContextHolder;
import com.gartetor.util.NetworkException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

@NBSInstrumented
public class CookieHttpClient {
    /**
     * Sent as the User-Agent of every client built by createClient; it is a public mutable static,
     * so changing it affects later requests only.
     */
    public static String userAgent = "com.superlib/3.9.4.2010_ANDROID_2.6";
    // http超时时间为60秒
    private static int timeoutMillis = 60 * 1000;

    /**
     * Saves cookies and passes false as the encrypted flag.
     */
    public static String post(String url, StringEntity entity) throws Exception {
        return post(url, entity, true);
    }

    /**
     * Always saves cookies; only the encrypted flag is taken from the caller.
     */
    public static String post(boolean encrypted, String url, StringEntity entity) throws Exception {
        return post(url, entity, true, encrypted);
    }

    /**
     * @param saveCookies 是否保存cookie
     */
    public static String post(String uriString, StringEntity entity, final boolean saveCookies) throws Exception {
        return post(uriString, entity, saveCookies, false);
    }

    /**
     * Cookies follow the redirect chain. For example, a POST to A that redirects to B stores the
     * cookies from A's redirect response under A, and the cookies from B's final response under B.
     */
    public static String post(String uriString, StringEntity entity, final boolean saveCookies, final boolean encrypted) throws Exception {
        DefaultHttpClient httpClient = createClient();
        HttpPost httpPost = new HttpPost(uriString);
        addAcceptLanguage(httpPost);
        try {
            httpPost.setEntity(entity);
            CookieManager cookieManager = CookieManager.getInstance();
            // The value is added as the header exactly as CookieManager returns it for this URL.
            String cookieString = cookieManager.getCookie(uriString);
            httpPost.addHeader("Cookie", cookieString);

            // A one-element array, so the anonymous redirect handler can replace the current URL;
            // after execute it holds the last redirect target, which keys the cookies of the final
            // response.
            final String[] location = {uriString};
            httpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    if (saveCookies) {
                        // Runs before location[0] is moved on, so cookies set by a redirect
                        // response are stored under the URL that sent the redirect.
                        saveCookies(location[0], response, encrypted);
                    }
                    URI uri = super.getLocationURI(response, context);
                    location[0] = uri.toString();
                    return uri;
                }
            });
            // DefaultHttpClient implements HttpClient, so the negated test is false and the
            // request runs through NBSInstrumentation.execute.
            HttpResponse response = !(httpClient instanceof HttpClient) ? httpClient.execute(httpPost) : NBSInstrumentation.execute(httpClient, httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; a 201 or 204 also throws here, and cookies from that
            // response are not saved.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new NetworkException("请求失败(code:" + statusCode + ")");
            }
            if (saveCookies) {
                saveCookies(location[0], response, encrypted);
            }
            // Reads the whole body into memory as a String before the entity is consumed.
            String responseResult = EntityUtils.toString(response.getEntity());

            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }

            return responseResult;
        } finally {
            // Runs whether the body was read or an exception was thrown; aborting and then
            // shutting down the manager closes every socket this one-off client opened.
            if (!httpPost.isAborted()) {
                httpPost.abort();
            }
            ClientConnectionManager conManager = httpClient.getConnectionManager();
            if (conManager != null) {
                conManager.shutdown();
            }
        }
    }

    /**
     * Each call gets its own thread-safe connection manager; http maps to port 80 and https to
     * 443, using the default SSL socket factory with browser-compatible hostname checking.
     */
    private static DefaultHttpClient createClient() throws Exception {
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);
        HttpProtocolParams.setUserAgent(params, userAgent);
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);

        return httpClient;
    }

    public static void saveCookies(String uriString, HttpResponse response, boolean encrypted) {
        Header[] headers = response.getHeaders("Set-Cookie");
        // A response with no Set-Cookie headers leaves the store untouched and skips the sync.
        if (headers != null && headers.length > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Header header : headers) {
                cookieManager.setCookie(uriString, header.getValue());
            }
            // Flushes the new cookies so WebViews using the same CookieManager see them.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Locale.toString gives values such as "zh_CN"; when AppContextHolder has no context, the
     * header is left out.
     */
    public static void addAcceptLanguage(HttpRequest request) {
        Context ctx = AppContextHolder.getContext();
        if (ctx != null) {
            request.addHeader("Accept-Language", ctx.getResources().getConfiguration().locale.toString());
        }
    }

    /**
     * Same rule for HttpURLConnection; setRequestProperty replaces any existing Accept-Language
     * value rather than adding a second one.
     */
    public static void addAcceptLanguage(HttpURLConnection urlConnection) {
        Context ctx = AppContextHolder.getContext();
        if (ctx != null) {
            urlConnection.setRequestProperty("Accept-Language", ctx.getResources().getConfiguration().locale.toString());
        }
    }
}
