package com.elnoren.study.account;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.library.network.retrofit.ResultCallback;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.NetworkUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the login requests over the app's HTTP code (NetworkUtils, which keeps the session cookies
 * in the WebView cookie store) on a background thread, and answers on the main thread.
 */
class PassportClient {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Logs in with a phone and the code sent to it (type 1 text message, 2 voice). */
    void loginByCode(String phone, String countryCode, String code, int type, ResultCallback<PassportResult> callback) {
        final String url = LoginUrls.buildCodeLoginUrl(phone, countryCode, code, type);
        run(callback, new Call<PassportResult>() {
            @Override
            public PassportResult call() throws IOException {
                return GsonProvider.fromJson(require(NetworkUtils.httpGet(url)), PassportResult.class);
            }
        });
    }

    /** Asks the passport to send a login code to a phone. */
    void requestCaptcha(String phone, String countryCode, ResultCallback<RequestCodeResult> callback) {
        final String url = LoginUrls.buildSendCodeUrl(phone, countryCode);
        run(callback, new Call<RequestCodeResult>() {
            @Override
            public RequestCodeResult call() throws IOException {
                return GsonProvider.fromJson(require(NetworkUtils.httpGet(url)), RequestCodeResult.class);
            }
        });
    }

    /**
     * Logs in with a name and password: params holds "username" and "password", and may hold
     * "areaid" and "schoolid". All params are posted as a form as well.
     */
    void postFanyaLogin(Map<String, String> params, ResultCallback<PassportResult> callback) {
        final String url = LoginUrls.buildUserLoginUrl(params.get("areaid"), params.get("schoolid"), params.get("username"), params.get("password"));
        final List<NameValuePair> form = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        run(callback, new Call<PassportResult>() {
            @Override
            public PassportResult call() throws IOException {
                return GsonProvider.fromJson(require(NetworkUtils.post(url, form)), PassportResult.class);
            }
        });
    }

    /** Loads the account of the present session. */
    void loginUser(ResultCallback<Account> callback) {
        loginWithUrl(LoginUrls.buildCurrentUserUrl(), callback);
    }

    /** Follows a login URL (which sets the session cookies), then loads the session's account. */
    void loginWithRedirectUrl(final String url, ResultCallback<Account> callback) {
        run(callback, new Call<Account>() {
            @Override
            public Account call() throws IOException {
                require(NetworkUtils.httpGet(url));
                return parseAccount(NetworkUtils.httpGet(LoginUrls.buildCurrentUserUrl()));
            }
        });
    }

    /** Loads the account at a current-user URL the passport named. */
    void loginWithUrl(final String url, ResultCallback<Account> callback) {
        run(callback, new Call<Account>() {
            @Override
            public Account call() throws IOException {
                return parseAccount(NetworkUtils.httpGet(url));
            }
        });
    }

    /**
     * The answer is {"result":1,"msg":{account}}; result 0 (no session) fails with the server's
     * errorMsg.
     */
    static Account parseAccount(String json) throws IOException {
        JsonObject object = new JsonParser().parse(require(json)).getAsJsonObject();
        JsonElement result = object.get("result");
        JsonElement msg = object.get("msg");
        if (result == null || result.getAsInt() != 1 || msg == null || !msg.isJsonObject()) {
            JsonElement error = object.get("errorMsg");
            throw new RefusedException(error != null && !error.isJsonNull() ? error.getAsString() : null);
        }
        return GsonProvider.fromJson(msg.toString(), Account.class);
    }

    /** The server answered but holds no account for the session; the message is the server's. */
    static class RefusedException extends IOException {
        RefusedException(String message) {
            super(message);
        }
    }

    private static String require(String body) throws IOException {
        if (EmptyUtil.isBlank(body)) {
            throw new IOException("no answer");
        }
        return body;
    }

    private interface Call<T> {
        T call() throws Exception;
    }

    private <T> void run(final ResultCallback<T> callback, final Call<T> call) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                Throwable error = null;
                try {
                    value = call.call();
                    if (value == null) {
                        error = new IOException("no answer");
                    }
                } catch (Throwable e) {
                    error = e;
                }
                final T result = value;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onError(failure);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }
}
