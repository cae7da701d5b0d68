package com.elnoren.pathserver;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives path-server answers on the main thread. Subclasses override the hooks they need:
 * onPathResult for a found book, onPathError for a failure, and onPathMessage (also named
 * onPathResponse) for any other message sent to the handler, such as a result code forwarded from
 * PathRequestActivity.
 */
public class PathHandler extends Handler {

    private static final int MSG_RESULT = 0x70a1;
    private static final int MSG_ERROR = 0x70a2;
    private static final int MSG_RETRY = 0x70a3;

    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 1000;

    protected Activity activity;
    protected AsynPathRequest pathClient;
    private boolean retryEnabled = true;
    private int retries;
    private String lastProtocol;

    public PathHandler() {
        super(Looper.getMainLooper());
    }

    public PathHandler attach(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PathHandler attachActivity(Activity activity) {
        return attach(activity);
    }

    public PathHandler setPathClient(AsynPathRequest pathClient) {
        this.pathClient = pathClient;
        return this;
    }

    public PathHandler setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
        return this;
    }

    /**
     * Starts the lookup of the book protocol with the path client set before.
     */
    public void submit(String bookProtocol) {
        lastProtocol = bookProtocol;
        pathClient.request(bookProtocol, this);
    }

    void postResult(String bookProtocol, PathResponse response) {
        obtainMessage(MSG_RESULT, new Object[]{bookProtocol, response}).sendToTarget();
    }

    void postError(int errorCode, Exception exception, PathResponse response) {
        obtainMessage(MSG_ERROR, errorCode, 0, new Object[]{exception, response}).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // Activities that have gone away get no more callbacks.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        Object[] args = msg.obj instanceof Object[] ? (Object[]) msg.obj : null;
        if (msg.what == MSG_RESULT && args != null) {
            retries = 0;
            onPathResult((String) args[0], (PathResponse) args[1]);
        } else if (msg.what == MSG_ERROR && args != null) {
            PathResponse response = (PathResponse) args[1];
            // Only "not ready yet" is worth another try; it comes back after a short pause.
            if (retryEnabled && msg.arg1 == AsynPathRequest.ERROR_NOT_READY && lastProtocol != null
                    && retries++ < MAX_RETRIES) {
                sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY_MS);
                return;
            }
            retries = 0;
            onPathError(msg.arg1, (Exception) args[0], response);
        } else if (msg.what == MSG_RETRY) {
            submit(lastProtocol);
        } else {
            onPathMessage(String.valueOf(msg.what), msg.obj instanceof PathResponse ? (PathResponse) msg.obj : null);
        }
    }

    protected void onPathResult(String bookProtocol, PathResponse response) {
    }

    protected void onPathError(int errorCode, Exception exception, PathResponse response) {
        onPathMessage(String.valueOf(errorCode), response);
    }

    protected void onPathMessage(String message, PathResponse response) {
        onPathResponse(message, response);
    }

    protected void onPathResponse(String message, PathResponse response) {
    }
}
