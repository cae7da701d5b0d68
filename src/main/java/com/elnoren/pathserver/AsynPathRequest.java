/*
 * Builds a GET for the path server from a book protocol plus the user name and unique id, sends it
 * through an HttpRequestSender and turns the reply into a PathResponse. Every outcome reaches the
 * PathHandler as postResult or postError, which move it onto the main thread. setClient must come
 * before request; otherwise the handler gets ERROR_NOT_READY at once.
 */
package com.elnoren.pathserver;

import com.elnoren.core.HttpRequestSender;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Asks the path server, through the shared asynchronous HTTP client, where the file of a book
 * protocol lies. The answer (or the failure) is handed to a PathHandler.
 */
public class AsynPathRequest {

    public static final String PATH_SERVER_URL = "http://path.bookcloud.example/apis/path/getBookPath.jspx";

    /** Error code reported when the HTTP client is not bound yet: the request may be tried again. */
    public static final int ERROR_NOT_READY = 300;

    private String userName;
    private String uniqueId;
    private HttpRequestSender client;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setClient(HttpRequestSender client) {
        this.client = client;
    }

    /**
     * Each value is URL-encoded in UTF-8, so "a b&c" becomes "a+b%26c". A null user name or id
     * becomes an empty parameter.
     */
    public String buildUrl(String bookProtocol) {
        return PATH_SERVER_URL + "?protocol=" + encode(bookProtocol) + "&userName=" + encode(userName)
                + "&uniqueId=" + encode(uniqueId);
    }

    /**
     * Sends the lookup; the handler gets the result on its own thread.
     */
    public void request(final String bookProtocol, final PathHandler handler) {
        // Detected on the caller's thread but still posted as a message, so the handler's retry
        // logic treats it like any other error.
        if (client == null || !client.isAvailable()) {
            handler.postError(ERROR_NOT_READY, null, null);
            return;
        }
        client.send(new HttpGet(buildUrl(bookProtocol)), bookProtocol, new HttpRequestSender.ResponseCallback() {
            @Override
            public void onResponse(HttpUriRequest httpRequest, HttpResponse response, Object tag, IOException ex)
                    throws IOException {
                // No response means the transport failed, reported as code 0 with the IOException.
                if (response == null) {
                    handler.postError(0, ex, null);
                    return;
                }
                int status = response.getStatusLine().getStatusCode();
                // The body is read before the status check, so a non-200 reply is consumed too,
                // but only its status is passed on.
                String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "utf-8");
                if (status != 200) {
                    handler.postError(status, null, null);
                    return;
                }
                PathResponse pathResponse;
                try {
                    // A malformed body makes Gson throw a RuntimeException, reported as code 0
                    // with that exception.
                    pathResponse = new Gson().fromJson(body, PathResponse.class);
                } catch (RuntimeException e) {
                    handler.postError(0, e, null);
                    return;
                }
                // An empty body parses to null. A parsed reply with an errorCode or no pdzUrl goes
                // out as code 0 carrying the response, so the receiver can use the server's own
                // errorCode.
                if (pathResponse == null || !pathResponse.isSuccess()) {
                    handler.postError(0, null, pathResponse);
                } else {
                    handler.postResult(bookProtocol, pathResponse);
                }
            }
        });
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // If the encoding is unavailable, the raw value is sent as it is.
            return value;
        }
    }
}
