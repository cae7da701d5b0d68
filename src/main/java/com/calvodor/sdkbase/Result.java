package com.calvodor.sdkbase;

/**
 * Outcome of a {@link Request}: resultCode 0 is success; 1 and 2 are network failures (no connection, timeout), 9997
 * an unusable answer; any other code is the server's own. jsonResult is the answer's body.
 */
public class Result {
    public static final int SUCCESS = 0;
    public static final int NO_NETWORK = 1;
    public static final int TIMEOUT = 2;
    public static final int BAD_RESPONSE = 9997;

    private final int type;
    private final String requesterId;
    private final int resultCode;
    private final String jsonResult;

    public Result(int type, String requesterId, int resultCode, String jsonResult) {
        this.type = type;
        this.requesterId = requesterId;
        this.resultCode = resultCode;
        this.jsonResult = jsonResult;
    }

    public int getType() {
        return type;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getJsonResult() {
        return jsonResult;
    }
}
