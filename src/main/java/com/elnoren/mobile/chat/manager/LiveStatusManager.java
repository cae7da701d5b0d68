/*
 * Tracks the live status of the streams that UI listeners watch and pushes updates to those
 * listeners. watch adds or updates an entry for a stream id. A Timer calls pollLiveStatus every 3
 * s; it picks the entries due for a refresh, evicts long-idle ones and runs fetchLiveStatus on the
 * shared executor. That request writes fresh statuses into the matching entries and clears their
 * in-flight state, then notifyStatusListeners calls each attached listener. fetchChatLives and
 * fetchActiveInfo are separate one-shot requests that pass their parsed result, or null, to a
 * callback.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.chat.NoFinishActiveInfo;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.live.LiveId;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusListener;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveStatusManager {

    /**
     * The minimum gap between status requests for one entry; nine times this, 90 s, is the idle
     * limit before eviction.
     */
    private static final int LIVE_TIMEOUT_MS = 10 * 1000;

    private Context appContext;

    /**
     * state is 0 when idle and 1 while a request for the entry is in flight; lastRequestTime
     * starts at 0, so a new entry is due on the next poll.
     */
    public static class LiveEntry {
        private LiveId liveId;
        private long lastRequestTime;

        private LiveStatus status;
        private LiveStatusListener listener;
        private int state = 0;
        private long lastActiveTime = 0;

        public LiveStatus getStatus() {
            return status;
        }

        public void setStatus(LiveStatus status) {
            this.status = status;
        }

        public LiveId getLiveId() {
            return liveId;
        }

        public void setLiveId(LiveId liveId) {
            this.liveId = liveId;
        }

        public long getLastRequestTime() {
            return lastRequestTime;
        }

        public void setLastRequestTime(long lastRequestTime) {
            this.lastRequestTime = lastRequestTime;
        }

        public LiveStatusListener getListener() {
            return listener;
        }

        public void setListener(LiveStatusListener listener) {
            this.listener = listener;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getLastActiveTime() {
            return lastActiveTime;
        }

        public void setLastActiveTime(long lastActiveTime) {
            this.lastActiveTime = lastActiveTime;
        }
    }

    /**
     * Copy-on-write iterators see a snapshot, so the for-each loops here keep working while the
     * timer thread removes entries.
     */
    private List<LiveEntry> entries = new CopyOnWriteArrayList<>();
    private Timer timer;
    private static Executor executor = ExecutorFactory.newExecutor();

    private static LiveStatusManager instance;

    public static LiveStatusManager getInstance(Context app) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold on to an
            // Activity; creating it also starts polling.
            instance = new LiveStatusManager(app.getApplicationContext());
        }
        return instance;
    }

    private LiveStatusManager(Context app) {
        this.appContext = app;

        restartTimer(true);
    }

    public void pause() {

    }

    public void resume() {

    }

    public synchronized void clearEntries() {
        entries.clear();
    }

    public void restartTimer(boolean trigger){
        // The old timer is cancelled first so that only one timer polls.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        this.timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                pollLiveStatus();
            }
        };
        // The first run comes after 1 ms when trigger is set, otherwise after 2 s, then every 3 s
        // on the timer's own thread.
        this.timer.schedule(task, trigger ? 1 : 2 * 1000, 3 * 1000);
    }

    public synchronized void pollLiveStatus() {
        final List<LiveId> idsToFetch = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        // Uses an index loop because entries are removed in place; stepping i back makes the
        // element that shifts into slot i get checked next.
        for (int i = 0; i < entries.size(); i++) {
            LiveEntry entry = entries.get(i);
            LiveStatus status = entry.getStatus();
            boolean flag = false;

            // An entry is due when it has a listener, has no request in flight, has a status that
            // is missing or not 4, and its last request is over 10 s old.
            if (entry.getListener() != null
                    && entry.getState() == 0
                    && (status == null || status.getLivestatus() != 4)
                    && (currentTime - entry.getLastRequestTime()) > LIVE_TIMEOUT_MS
                    && entry.getListener() != null
                    ) {
                // Marking the entry in flight keeps the next 3 s tick from requesting it again
                // before the response arrives.
                entry.setState(1);
                idsToFetch.add(entry.getLiveId());
                flag = true;
            }

            // Entries not fetched this round are dropped once 90 s pass without a notification.
            // For example, an entry created at t=0 and never notified is removed on the first tick
            // after t=90000 ms.
            if (!flag && (currentTime - entry.getLastActiveTime()) > (LIVE_TIMEOUT_MS * 9)) {
                entries.remove(i);
                i -= 1;
            }
        }
        if (idsToFetch.isEmpty()) {
            return;
        }
        // The fetch runs on the shared executor and onPostExecute runs on the UI thread, so
        // listeners are called there.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                fetchLiveStatus(idsToFetch);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                notifyStatusListeners();
            }
        }.executeOnExecutor(executor);
    }

    private void fetchLiveStatus(List<LiveId> idsToFetch) {
        String url = ApiUrls.liveStatusUrl();
        MultipartEntity reqEntity = new MultipartEntity();

        // Taken before the request, so the next 10 s gap is measured from when this request
        // started.
        long currentTime = System.currentTimeMillis();
        try {
            Gson gson = GsonProvider.getGson();
            // All due ids go in one multipart POST, as a JSON array under the data part.
            String jsonList = gson.toJson(idsToFetch);
            org.apache.http.entity.mime.content.StringBody dataBody = new org.apache.http.entity.mime.content.StringBody(jsonList, Charset.forName("UTF-8"));
            reqEntity.addPart("data", dataBody);
            String result = NetworkUtils.post(url, reqEntity);
            JSONObject jResp = NBSJSONObjectInstrumentation.init(result);
            if ("success".equals(jResp.optString("message"))) {
                JSONArray jObjs = jResp.optJSONArray("data");
                Gson gsonParse = GsonProvider.getGson();
                for (int i = 0; i < jObjs.length(); i++) {
                    JSONObject jObj = jObjs.optJSONObject(i);
                    LiveStatus status = gsonParse.fromJson(jObj.toString(), LiveStatus.class);
                    if (status != null) {
                        // Rebuilding an id from the response fields lets findEntry match it by
                        // liveId, or by vdoid and stream name when liveId is empty.
                        LiveId liveId = new LiveId();
                        liveId.setStreamName(status.getStreamName());
                        liveId.setVdoid(status.getVdoid());
                        liveId.setLiveId(status.getLiveId());
                        LiveEntry entry = findEntry(liveId);
                        if (entry != null) {
                            entry.setStatus(status);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is only printed; the loop below still runs, so failed entries become
            // due again 10 s later.
            ex.printStackTrace();
        }

        // Resetting state to 0 for every requested id, whether or not the request succeeded, is
        // what lets pollLiveStatus pick the entry again; an entry left at 1 would never be
        // refreshed.
        for (LiveId id : idsToFetch) {
            LiveEntry entry = findEntry(id);
            if (entry == null) {
                continue;
            }
            entry.setState(0);
            entry.setLastRequestTime(currentTime);
        }
    }

    public void notifyStatusListeners() {
        // While the app is in the background nothing is notified and lastActiveTime stops
        // advancing, so entries not being fetched can be evicted after 90 s.
        if (ActivityUtils.isAppInBackground(appContext)) {
            return;
        }
        // Every entry with a listener is notified, including entries not fetched this round and
        // entries whose status is still null.
        for (LiveEntry entry : entries) {
            LiveStatusListener listener = entry.getListener();
            if (listener == null) {
                continue;
            }
            entry.setLastActiveTime(System.currentTimeMillis());
            listener.onStatusChanged(entry.getStatus());
        }
    }

    public void watch(LiveParams liveParams, LiveStatusListener listener) {
        if (liveParams == null) {
            return;
        }
        // An id needs a stream name or a vdoid; with neither, the call is ignored.
        if (TextUtils.isEmpty(liveParams.getStreamName()) && TextUtils.isEmpty(liveParams.getVdoid())) {
            return;
        }
        LiveId id = new LiveId();
        id.setStreamName(liveParams.getStreamName());
        id.setVdoid(liveParams.getVdoid());
        id.setLiveId(liveParams.getLiveId());
        LiveEntry entry = findEntry(id);
        if (entry == null) {
            // Detaching the listener from any other entry first keeps each listener on one entry,
            // since removeListener stops at the first match.
            removeListener(listener);
            entry = new LiveEntry();
            entry.setLastActiveTime(System.currentTimeMillis());
            entry.setLiveId(id);
            entry.setListener(listener);
            entries.add(entry);
        } else {
            if (entry.getListener() != listener) {
                removeListener(listener);
            }
            entry.setListener(listener);
            // A cached status is delivered at once instead of waiting for the next poll, unless
            // its livestatus is -1.
            if (entry.getStatus() != null && entry.getStatus().getLivestatus() != -1) {
                entry.setLastActiveTime(System.currentTimeMillis());
                listener.onStatusChanged(entry.getStatus());
            }
        }
    }

    /**
     * A non-empty liveId is matched on its own. Otherwise vdoid and stream name must both match,
     * with null and empty treated as equal; for example, {vdoid "v1", stream null} matches an
     * entry holding {vdoid "v1", stream ""}.
     */
    public LiveEntry findEntry(LiveId liveId) {
        if (liveId == null) {
            return null;
        }
        for (LiveEntry entry : entries) {
            LiveId entryLiveId = entry.getLiveId();
            if (!TextUtils.isEmpty(liveId.getLiveId())) {
                if (TextUtils.equals(liveId.getLiveId(), entryLiveId.getLiveId())) {
                    return entry;
                }
            } else {
                if (equalsOrBothEmpty(liveId.getVdoid(), entryLiveId.getVdoid()) && equalsOrBothEmpty(liveId.getStreamName(), entryLiveId.getStreamName())) {
                    return entry;
                }
            }
        }
        return null;
    }

    private boolean equalsOrBothEmpty(String str1, String str2) {
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        }
        return TextUtils.equals(str1, str2);
    }

    /**
     * Only the listener is cleared; the entry stays until idle eviction removes it.
     */
    public void removeListener(LiveStatusListener listener) {
        if (listener == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            LiveEntry entry = entries.get(i);
            if (listener == entry.getListener()) {
                entry.setListener(null);
                break;
            }
        }
    }

    public void fetchChatLives(final String chatId, final TaskCallback callback) {
        new AsyncTask<Void, Void, ChatLiveList>() {
            @Override
            protected ChatLiveList doInBackground(Void... params) {
                String url = ApiUrls.allLivingByChatIdUrl(chatId);
                String result = NetworkUtils.get(url);
                ChatLiveList liveList = null;
                // The callback gets null when the response is empty or is not valid JSON for
                // ChatLiveList.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Gson gson = GsonProvider.getGson();
                        liveList = gson.fromJson(result, ChatLiveList.class);
                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                    }
                }
                return liveList;
            }

            @Override
            protected void onPostExecute(ChatLiveList liveList) {
                // onPostExecute runs on the UI thread, so the callback does too; with a null
                // callback the result is dropped.
                if (callback != null) {
                    callback.onPostExecute(liveList);
                }
            }
        }.executeOnExecutor(executor);
    }


    public void fetchActiveInfo(final Context context, final String channelId,
                                final TaskCallback callback) {
        new AsyncTask<Void, Void, NoFinishActiveInfo>() {
            @Override
            protected NoFinishActiveInfo doInBackground(Void... params) {
                String url = ApiUrls.noFinishActiveCountUrl(context, channelId);
                String result = NetworkUtils.get(url);
                NoFinishActiveInfo activeInfo = null;
                // Works the same way as fetchChatLives: null reaches the callback when the
                // response is empty or cannot be parsed.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Gson gson = GsonProvider.getGson();
                        activeInfo = gson.fromJson(result, NoFinishActiveInfo.class);
                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                    }
                }
                return activeInfo;
            }

            @Override
            protected void onPostExecute(NoFinishActiveInfo activeInfo) {
                if (callback != null) {
                    callback.onPostExecute(activeInfo);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Nothing is caught here, so malformed JSON throws JsonSyntaxException to the caller.
     */
    public static LiveParams parseLiveParams(String liveContent) {
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(liveContent, LiveParams.class);
    }

}
