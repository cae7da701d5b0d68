/*
 * Runs a PathHandler against a fake HttpRequestSender under Robolectric and records which of its
 * two callbacks a path-server reply reaches. run builds an AsynPathRequest with a user name, a
 * unique id and the fake sender, attaches it to a RecordingHandler with retry off, submits the
 * fixed book protocol and idles the main looper. FakeSender answers inside send itself and keeps
 * the requested URI. RecordingHandler stores whatever reaches onPathResult or onPathError for the
 * assertions.
 */
package com.elnoren.pathserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.core.HttpRequestSender;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Future;

/** A path-server answer decides whether a book gets its pdz URL or goes down the error path. */
@RunWith(RobolectricTestRunner.class)
public class PathServerRulesTest {

    private static final String PROTOCOL = "book://ssreader/e0?ssid=12345&usestyle=2";

    /** Answers every request at once with the given status and body; not bound when body is null. */
    private static class FakeSender implements HttpRequestSender {
        final int status;
        final String body;
        /**
         * Set on every send, so a test can check the query parameters the request carried.
         */
        String lastUri;

        FakeSender(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public boolean isAvailable() {
            return body != null;
        }

        /**
         * Only the send overloads answer; both submit overloads throw.
         */
        public Future<HttpResponse> submit(HttpUriRequest request) {
            throw new UnsupportedOperationException();
        }

        public Future<HttpResponse> submit(HttpUriRequest request, HttpContext context) {
            throw new UnsupportedOperationException();
        }

        /**
         * The shorter overloads pass a null context and tag down to the four-argument send, so
         * each one records lastUri and answers once.
         */
        public void send(HttpUriRequest request, ResponseCallback callback) {
            send(request, null, null, callback);
        }

        public void send(HttpUriRequest request, Object tag, ResponseCallback callback) {
            send(request, null, tag, callback);
        }

        public void send(HttpUriRequest request, HttpContext context, Object tag, ResponseCallback callback) {
            lastUri = request.getURI().toString();
            // A fresh response per call with an empty reason phrase; only the status and body
            // vary.
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
            try {
                response.setEntity(new StringEntity(body, "utf-8"));
                callback.onResponse(request, response, tag, null);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static class RecordingHandler extends PathHandler {
        String protocol;
        PathResponse result;
        /**
         * Neither callback writes -99 here, so a value still at -99 shows that onPathError never
         * ran.
         */
        int errorCode = -99;
        PathResponse errorResponse;

        @Override
        protected void onPathResult(String bookProtocol, PathResponse response) {
            protocol = bookProtocol;
            result = response;
        }

        @Override
        protected void onPathError(int code, Exception exception, PathResponse response) {
            errorCode = code;
            errorResponse = response;
        }
    }

    private RecordingHandler run(FakeSender sender) {
        // The client must be set on the request before the request is attached to the handler.
        AsynPathRequest request = new AsynPathRequest();
        request.setUserName("reader1");
        request.setUniqueId("device-1");
        request.setClient(sender);
        RecordingHandler handler = new RecordingHandler();
        handler.setPathClient(request).setRetryEnabled(false);
        handler.submit(PROTOCOL);
        // Runs whatever the handler posted to the main looper, so the recorded fields are settled
        // before any assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return handler;
    }

    @Test
    public void foundBookReachesOnPathResultWithItsPdzUrl() {
        FakeSender sender = new FakeSender(200, "{\"ssid\":\"12345\",\"bookName\":\"Title\",\"pages\":120,"
                + "\"mediaType\":\"book/epubpdg\",\"pdzUrl\":\"http://files.example/12345.pdz\"}");
        RecordingHandler handler = run(sender);
        assertEquals(PROTOCOL, handler.protocol);
        assertEquals("12345", handler.result.getSSId());
        assertEquals(120, handler.result.getPages());
        assertEquals("http://files.example/12345.pdz", handler.result.getPdzUrl());
        // Both credentials set in run must show up in the URI that was actually sent.
        assertTrue(sender.lastUri.contains("userName=reader1") && sender.lastUri.contains("uniqueId=device-1"));
        assertEquals(-99, handler.errorCode);
    }

    @Test
    public void serverErrorCodeOrMissingPdzUrlIsAnError() {
        // An HTTP 200 whose body carries errorCode 300 still goes to onPathError, with 300
        // readable from the parsed response.
        RecordingHandler handler = run(new FakeSender(200, "{\"errorCode\":300,\"errorMsg\":\"busy\"}"));
        assertNull(handler.result);
        assertEquals(300, handler.errorResponse.getErrorCode());

        // A 500 with an empty body reports the HTTP status itself as the error code.
        handler = run(new FakeSender(500, ""));
        assertNull(handler.result);
        assertEquals(500, handler.errorCode);
    }

    @Test
    public void unboundClientReportsNotReadyWhenRetryIsOff() {
        // A null body makes isAvailable return false; with retry off, the handler reports
        // ERROR_NOT_READY.
        RecordingHandler handler = run(new FakeSender(200, null));
        assertNull(handler.result);
        assertEquals(AsynPathRequest.ERROR_NOT_READY, handler.errorCode);
    }
}
