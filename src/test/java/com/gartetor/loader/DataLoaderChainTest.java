/*
 * Checks the reply-handling chain twice with the same two fixed replies. The first test feeds them
 * straight into DataParser.parseObject and into Gson with the TData type, and the second serves
 * them from an in-process JDK HttpServer on a loopback port. There, DataLoader runs synchronously
 * through loadInBackground with a listener that calls the same parser, so its Result checks mirror
 * the first test. An empty URL shows how the loader reports a failed fetch.
 */
package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.common.GsonProvider;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The loader chain: a reply read into a Result by DataParser and into the TData envelope, and a
 * DataLoader fetching a reply from a local server and handing it to its parser..
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderChainTest {

    /**
     * A success reply with result 1, a message and a data object whose keys match Folder's fields.
     */
    private static final String SUCCESS = "{\"result\":1,\"msg\":\"saved\",\"data\":{\"name\":\"Notes\",\"count\":3}}";
    /**
     * A failure reply with result 0, an empty msg, the reason in errorMsg and no data key.
     */
    private static final String FAILURE = "{\"result\":0,\"msg\":\"\",\"errorMsg\":\"no rights to this group\"}";

    /**
     * Gson fills these package-private fields by reflection, matching them by name to the keys
     * under data.
     */
    public static class Folder {
        String name;
        int count;
    }

    @Test
    public void successAndFailureRepliesAreReadIntoResultAndTData() {
        Context context = RuntimeEnvironment.getApplication();

        Result ok = new Result();
        ok.setRawData(SUCCESS);
        DataParser.parseObject(context, ok, Folder.class);
        assertEquals(1, ok.getStatus());
        assertEquals("saved", ok.getMessage());
        assertEquals("Notes", ((Folder) ok.getData()).name);
        assertEquals(3, ((Folder) ok.getData()).count);

        Result failed = new Result();
        failed.setRawData(FAILURE);
        DataParser.parseObject(context, failed, Folder.class);
        assertEquals(0, failed.getStatus());
        // Because msg is empty, the message is expected to come from errorMsg.
        assertEquals("no rights to this group", failed.getMessage());
        assertNull(failed.getData());

        // DataParser.type builds the parameterized type TData<Folder>, so data is read as a
        // Folder.
        TData<Folder> okData = GsonProvider.getGson().fromJson(SUCCESS, DataParser.type(TData.class, Folder.class));
        assertEquals(1, okData.getResult());
        assertEquals("Notes", okData.getData().name);
        TData<Folder> failedData = GsonProvider.getGson().fromJson(FAILURE, DataParser.type(TData.class, Folder.class));
        assertEquals(0, failedData.getResult());
        assertEquals("no rights to this group", failedData.getErrorMsg());
    }

    @Test
    public void dataLoaderFetchesTheUrlAndHandsTheReplyToItsParser() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/folder", new Reply(SUCCESS));
        server.createContext("/denied", new Reply(FAILURE));
        server.start();
        try {
            // The real port is known only after binding, so the base URL is built from it.
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            DataLoader.OnCompleteListener parser = new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    DataParser.parseObject(context, result, Folder.class);
                }
            };

            Result ok = load(base + "/folder", parser);
            assertEquals(SUCCESS, ok.getRawData());
            assertEquals(1, ok.getStatus());
            assertEquals("Notes", ((Folder) ok.getData()).name);

            Result denied = load(base + "/denied", parser);
            assertEquals(0, denied.getStatus());
            assertEquals("no rights to this group", denied.getMessage());

            // An empty URL yields a Result with status 0, no raw data and a non-empty message
            // instead of an exception.
            Result blank = load("", parser);
            assertEquals(0, blank.getStatus());
            assertNull(blank.getRawData());
            assertTrue(blank.getMessage() != null && !blank.getMessage().isEmpty());
        } finally {
            // In finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Passes the URL under the "apiUrl" key and calls loadInBackground on the test thread, so no
     * loader manager or worker thread is involved.
     */
    private static Result load(String url, DataLoader.OnCompleteListener parser) {
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        DataLoader loader = new DataLoader(RuntimeEnvironment.getApplication(), args);
        loader.setOnCompleteListener(parser);
        return loader.loadInBackground();
    }

    /**
     * Answers every request on its context with the same fixed body, encoded to UTF-8 once.
     */
    private static class Reply implements HttpHandler {
        private final byte[] body;

        Reply(String body) {
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The exact byte length is sent as the content length, so the whole body must be
            // written before the stream is closed.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
