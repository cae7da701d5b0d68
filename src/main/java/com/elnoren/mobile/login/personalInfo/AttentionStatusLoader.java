package com.elnoren.mobile.login.personalInfo;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

/**
 * Loads whether the current user follows account and whether account follows the current user, off
 * the main thread, and hands the Result to the callback on the main thread. The server answers
 * {"result":1,"data":{"isFollower":..,"isFollowed":..}}; the caller reads the raw data. Status is 1
 * only when the server's result is 1.
 */
public class AttentionStatusLoader {

    public interface AttentionStatusCallback {
        void loadAttentionStatus(Result result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void load(Account account, final AttentionStatusCallback callback) {
        final String url = ApiUrls.attentionStatusUrl(account.getUid(), account.getPuid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = new LoaderHelper().load(null, url);
                if (result.getRawData() != null) {
                    DataParser.parseResultStatus(null, result);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.loadAttentionStatus(result);
                        }
                    }
                });
            }
        }).start();
    }
}
