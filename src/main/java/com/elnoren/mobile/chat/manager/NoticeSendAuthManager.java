package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;

/**
 * What reminders the user may send with a notice (email, SMS, voice, app), as the notice service answers
 * (noticeSendAuth). checkAuth asks again; getAuthInfo gives the last answer, null before the first one.
 */
public class NoticeSendAuthManager {
    private static NoticeSendAuthManager instance;

    private final Context context;
    private volatile NoticeSendAuthInfo authInfo;

    private NoticeSendAuthManager(Context context) {
        this.context = context;
    }

    public static synchronized NoticeSendAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeSendAuthManager(context.getApplicationContext());
        }
        return instance;
    }

    public NoticeSendAuthInfo getAuthInfo() {
        return authInfo;
    }

    /** Asks the notice service for the user's reminder rights; a failed answer keeps the last one. */
    @SuppressWarnings("unchecked")
    public void checkAuth() {
        String url = ApiUrls.getNoticeSendAuth(context, null, null);
        new JsonTask<NoticeSendAuthInfo>(context, url, NoticeSendAuthInfo.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<NoticeSendAuthInfo> data = (TData<NoticeSendAuthInfo>) result;
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    authInfo = data.getData();
                }
            }
        }).execute();
    }
}
