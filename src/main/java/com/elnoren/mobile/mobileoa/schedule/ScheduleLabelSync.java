package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends local to-do and label changes to the to-do service (ScheduleApi) and records its answer in
 * the local tables. A request posts the owner ("puid") and the item; the service answers
 * {"result":1,"data":{"id":serverId}} when it took the change. Callbacks run on the main thread.
 * An item stays marked for sync (doType 1 new, 2 changed, 3 deleted) until the service takes it.
 */
public final class ScheduleLabelSync {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The service's error code for a request that got no usable answer. */
    public static final int ERROR_NETWORK = -1;

    private ScheduleLabelSync() {
    }

    /** Creates the label on the service and stores its server id; the label is then synced. */
    public static void syncLabel(Context context, final ScheduleLabelInfo label, final ScheduleSyncCallback callback) {
        final ScheduleDao dao = ScheduleDao.getInstance(context);
        FormBody body = new FormBody.Builder()
                .add("puid", nonNull(label.getAccount()))
                .add("labelname", nonNull(label.getLabelname()))
                .add("creattime", String.valueOf(label.getCreattime()))
                .build();
        post(ScheduleApi.ADD_LABEL_URL, body, new Result() {
            @Override
            public void onResult(JSONObject answer) {
                int sid = answer == null ? 0 : serverId(answer);
                if (sid == 0) {
                    notifyError(callback, ERROR_NETWORK);
                    return;
                }
                label.setSid(sid);
                dao.updateLabelSid(label.getCid(), sid);
                dao.updateLabelDoType(label.getCid(), 0);
                notifyComplete(callback);
            }
        });
    }

    /**
     * As syncLabel, for a label made while editing a to-do: when the service does not take it,
     * onError gets the label's local id, which the to-do keeps as its label id until the label is
     * synced.
     */
    public static void createLabel(Context context, final ScheduleLabelInfo label, final ScheduleSyncCallback callback) {
        syncLabel(context, label, new ScheduleSyncCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(label.getCid());
                }
            }
        });
    }

    /**
     * Deletes the label: one never synced goes at once; a synced one is marked deleted and goes
     * once the service has deleted it. Its to-dos lose the label.
     */
    public static void deleteLabel(Context context, final ScheduleLabelInfo label) {
        final ScheduleDao dao = ScheduleDao.getInstance(context);
        if (label.getSid() == 0) {
            dao.deleteLabel(label, label.getAccount());
            return;
        }
        dao.updateLabelDoType(label.getCid(), 3);
        FormBody body = new FormBody.Builder()
                .add("puid", nonNull(label.getAccount()))
                .add("id", String.valueOf(label.getSid()))
                .build();
        post(ScheduleApi.DELETE_LABEL_URL, body, new Result() {
            @Override
            public void onResult(JSONObject answer) {
                if (isTaken(answer)) {
                    dao.deleteLabel(label, label.getAccount());
                }
            }
        });
    }

    /** Creates the to-do on the service and stores its server id. */
    public static void addToServer(Context context, final ScheduleInfo info) {
        final ScheduleDao dao = ScheduleDao.getInstance(context);
        post(ScheduleApi.ADD_TODO_URL, todoBody(info), new Result() {
            @Override
            public void onResult(JSONObject answer) {
                int sid = answer == null ? 0 : serverId(answer);
                if (sid != 0) {
                    info.setSid(sid);
                    dao.updateScheduleSid(info.getCid(), sid);
                    dao.updateDoType(info.getCid(), 0);
                }
            }
        });
    }

    /** Sends the to-do's changes; it counts as synced once the service took them. */
    public static void updateToServer(Context context, final ScheduleInfo info) {
        final ScheduleDao dao = ScheduleDao.getInstance(context);
        post(ScheduleApi.EDIT_TODO_URL, todoBody(info), new Result() {
            @Override
            public void onResult(JSONObject answer) {
                if (isTaken(answer)) {
                    dao.updateDoType(info.getCid(), 0);
                }
            }
        });
    }

    /** Deletes the to-do (already marked deleted) on the service, then locally. */
    public static void deleteFromServer(Context context, final ScheduleInfo info) {
        final ScheduleDao dao = ScheduleDao.getInstance(context);
        FormBody body = new FormBody.Builder()
                .add("puid", nonNull(info.getAccount()))
                .add("id", String.valueOf(info.getSid()))
                .build();
        post(ScheduleApi.DELETE_TODO_URL, body, new Result() {
            @Override
            public void onResult(JSONObject answer) {
                if (isTaken(answer)) {
                    dao.deleteScheduleById(info.getCid());
                }
            }
        });
    }

    private static FormBody todoBody(ScheduleInfo info) {
        return new FormBody.Builder()
                .add("puid", nonNull(info.getAccount()))
                .add("id", String.valueOf(info.getSid()))
                .add("todo", new Gson().toJson(info))
                .build();
    }

    private interface Result {
        /** Runs on the worker thread; answer is null when the service gave none. */
        void onResult(JSONObject answer);
    }

    private static void post(final String url, final FormBody body, final Result result) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                Request request = new Request.Builder().url(url).post(body).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        answer = new JSONObject(response.body().string());
                    }
                } catch (IOException | org.json.JSONException e) {
                    answer = null;
                }
                result.onResult(answer);
            }
        });
    }

    private static boolean isTaken(JSONObject answer) {
        return answer != null && answer.optInt("result") == 1;
    }

    private static int serverId(JSONObject answer) {
        if (!isTaken(answer)) {
            return 0;
        }
        JSONObject data = answer.optJSONObject("data");
        return data == null ? 0 : data.optInt("id");
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static void notifyComplete(final ScheduleSyncCallback callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
    }

    private static void notifyError(final ScheduleSyncCallback callback, final int code) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code);
            }
        });
    }
}
