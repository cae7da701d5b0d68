/*
 * Runs a single path lookup without a layout of its own and finishes with a result for its caller.
 * onCreate reads the protocol and the optional user extras, then starts an HttpAsyncClientProvider
 * as the transport. It wires an AsynPathRequest to that provider and submits through a PathHandler
 * subclass bound to this activity, whose hooks call setResult and finish. The provider lives as
 * long as the activity and is released in onDestroy.
 */
package com.elnoren.pathserver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.http.HttpAsyncClientProvider;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

/**
 * Looks up the book protocol given in "bookProtocal" on the path server, then returns to the
 * caller: RESULT_OK with "usestyle", "response" and "bookProtocal", or the error code. A book
 * opened for reading (usestyle 1) is also handed to the reader named by "readerAction", with the
 * extras of the request.
 */
public class PathRequestActivity extends Activity {

    public static final int STYLE_READ = 1;

    private HttpAsyncClientProvider httpClientProvider;
    private int usestyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String bookProtocal = intent.getStringExtra("bookProtocal");
        // Without a protocol there is nothing to look up, so the caller gets RESULT_CANCELED at
        // once.
        if (bookProtocal == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String style = NetworkUtils.getUrlParam(bookProtocal, "usestyle");
        // usestyle is a query parameter inside the protocol string itself. It is -1 when absent,
        // which never equals STYLE_READ.
        usestyle = style == null ? -1 : StringUtils.toInt((Object) style);

        httpClientProvider = new HttpAsyncClientProvider();
        httpClientProvider.init(this);
        httpClientProvider.start();

        AsynPathRequest pathClient = new AsynPathRequest();
        pathClient.setUserName(intent.getStringExtra("userName"));
        pathClient.setUniqueId(intent.getStringExtra("uniqueId"));
        pathClient.setClient(httpClientProvider);

        // attach makes the handler drop messages once this activity is finishing.
        // setRetryEnabled(true) lets a not-ready client be retried up to three times, one second
        // apart, before onPathError runs.
        new PathHandler() {
            @Override
            protected void onPathResult(String bookProtocol, PathResponse response) {
                onPathFound(bookProtocol, response);
            }

            @Override
            protected void onPathError(int errorCode, Exception exception, PathResponse response) {
                // The server's own errorCode wins over the transport code: HTTP 404 gives result
                // 404, while a reply with errorCode 12 gives 12. A code of 0 equals
                // RESULT_CANCELED.
                int code = response != null && response.getErrorCode() != 0 ? response.getErrorCode() : errorCode;
                // RESULT_OK is -1; a failure must never read as success.
                setResult(code == RESULT_OK ? RESULT_CANCELED : code);
                finish();
            }
        }.attach(this).setPathClient(pathClient).setRetryEnabled(true).submit(bookProtocal);
    }

    private void onPathFound(String bookProtocol, PathResponse response) {
        if (usestyle == STYLE_READ) {
            String readerAction = getIntent().getStringExtra("readerAction");
            // The reader gets every extra of the incoming intent plus the response. If no activity
            // handles readerAction, the lookup still returns RESULT_OK below.
            if (readerAction != null) {
                Intent reader = new Intent(readerAction);
                reader.putExtras(getIntent());
                reader.putExtra("response", response);
                try {
                    startActivity(reader);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("usestyle", usestyle);
        data.putExtra("response", response);
        data.putExtra("bookProtocal", bookProtocol);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpClientProvider != null) {
            httpClientProvider.release();
        }
    }
}
