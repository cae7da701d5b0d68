/*
 * Built through create with the activity and group, then given a JoinListener, a JoinCallback or
 * both before join or applyJoin is called. For a group that checks members, when the activity is a
 * FragmentActivity, both entry points hand off to GroupApplyHelper. Otherwise joinNow fires the
 * start callbacks, loads the join URL on a new thread and posts the parsed answer to the main
 * looper. onJoinAnswered then reports to the listener and the callback, whichever are set. toData
 * turns the raw reply into a TData and gives result 0 when the reply cannot be parsed.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import org.json.JSONObject;

/**
 * Joins the current account to a group. A group that checks its members (isCheck 1) gets an
 * application through GroupApplyHelper; any other group is joined at once through its join
 * endpoint, and the outcome goes to the JoinListener (the topic screen) or the JoinCallback (the
 * web protocol).
 */
public class GroupJoinHelper {

    public interface JoinListener {
        void onStart();

        void onFinish();

        void onJoined();

        void onFailed(String error);

        void onResult(TData<String> data);
    }

    public interface JoinCallback {
        void onJoinStart();

        void onJoinResult(TData tData);

        void onJoinEnd();

        void onJoinCancel();

        void onUpgrade(String upgrade);
    }

    private final Activity activity;
    private final Group group;
    private final LoaderManager loaderManager;
    private final int loaderId;
    /**
     * Bound to the main looper so answers from the loading thread reach the listeners on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read when the join starts and again when the answer arrives, so it must be set before join
     * is called to hear the start.
     */
    private JoinListener joinListener;
    private JoinCallback joinCallback;

    private GroupJoinHelper(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        this.activity = activity;
        this.group = group;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    public static GroupJoinHelper create(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        return new GroupJoinHelper(activity, group, loaderManager, loaderId);
    }

    public void setJoinListener(JoinListener joinListener) {
        this.joinListener = joinListener;
    }

    public void setJoinCallback(JoinCallback joinCallback) {
        this.joinCallback = joinCallback;
    }

    /**
     * Applies when the group checks its members, joins it otherwise.
     */
    public void join(View anchor, GroupApplyHelper.ApplyListener applyListener) {
        // The apply path also needs a FragmentActivity to show the dialog; a group that checks
        // members, opened from any other activity type, is joined directly.
        if (group.getIsCheck() == 1 && activity instanceof FragmentActivity) {
            GroupApplyHelper.apply((FragmentActivity) activity, group, applyListener);
        } else {
            joinNow();
        }
    }

    /**
     * Makes the same choice as join; only the type of the application listener differs, and a
     * direct join still reports to the JoinListener or JoinCallback.
     */
    public void applyJoin(View anchor, GroupApplyHelper.ApplyCallback applyCallback) {
        if (group.getIsCheck() == 1 && activity instanceof FragmentActivity) {
            GroupApplyHelper.apply((FragmentActivity) activity, group, applyCallback);
        } else {
            joinNow();
        }
    }

    private void joinNow() {
        if (joinListener != null) {
            joinListener.onStart();
        }
        if (joinCallback != null) {
            joinCallback.onJoinStart();
        }
        // Only the application context and the url are handed to the thread.
        final Context context = activity.getApplicationContext();
        // The join URL carries the current account's puid and the group's id.
        final String url = ServerUrls.joinCircle(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TData<String> data = toData(new LoaderHelper().load(context, url));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onJoinAnswered(data);
                    }
                });
            }
        }).start();
    }

    /**
     * The listener gets onResult, then onJoined for result 1 or onFailed with errorMsg for any
     * other value, then onFinish; the callback gets the raw data and onJoinEnd and must judge
     * success itself.
     */
    private void onJoinAnswered(TData<String> data) {
        if (joinListener != null) {
            joinListener.onResult(data);
            if (data.getResult() == 1) {
                joinListener.onJoined();
            } else {
                joinListener.onFailed(data.getErrorMsg());
            }
            joinListener.onFinish();
        }
        if (joinCallback != null) {
            joinCallback.onJoinResult(data);
            joinCallback.onJoinEnd();
        }
    }

    /**
     * Missing keys become 0 or "" through optInt and optString, so {"result":1} gives result 1
     * with an empty msg and errorMsg.
     */
    private static TData<String> toData(Result result) {
        TData<String> data = new TData<>();
        try {
            JSONObject json = new JSONObject(result.getRawData());
            data.setResult(json.optInt("result"));
            data.setMsg(json.optString("msg"));
            data.setErrorMsg(json.optString("errorMsg"));
        } catch (Exception e) {
            data.setResult(0);
            data.setErrorMsg(result.getMessage());
        }
        return data;
    }
}
