/*
 * Keeps a process-wide cache of live statuses keyed by stream name and vdoid, refreshed by polling
 * a status endpoint. Subscribers register and supply the ids they watch. A refresh collects those
 * ids, fetches them on a new thread in batches of 50, and posts each batch to the main thread,
 * where it is merged into the cache and sent to every subscriber. A 20 s throttle and a delayed
 * handler task keep refreshes repeating while any subscriber watches ids.
 */
package com.elnoren.mobile.live;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 直播状态
 */
@NBSInstrumented
public class LiveStatusCache {
    /**
     * Serves both as the minimum gap between refreshes and as the delay before the next scheduled
     * one.
     */
    private static final long REFRESH_INTERVAL_MS = 1000 * 20;
    private static final int BATCH_SIZE = 50;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LiveStatusCache instance;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Merged one batch at a time and never pruned, so entries from earlier refreshes stay until a
     * later result replaces them.
     */
    private final Map<LiveId, LiveStatus> statusMap = new HashMap<>();
    private final Set<LiveStatusPoller> subscribers = new HashSet<>();
    private long lastRefreshTime;
    /**
     * Blocks a second refresh thread from starting; set before the thread starts and cleared in
     * its finally block.
     */
    private boolean refreshing;

    public static LiveStatusCache getInstance() {
        if (instance == null) {
            synchronized (LiveStatusCache.class) {
                if (instance == null) {
                    instance = new LiveStatusCache();
                }
            }
        }
        return instance;
    }

    private LiveStatusCache() {
    }

    /**
     * Triggers a throttled refresh, but cached statuses are not sent to the new subscriber; it can
     * read them with getStatus.
     */
    public void addSubscriber(LiveStatusPoller callback) {
        subscribers.add(callback);
        refreshIfDue(false);
    }

    public void removeSubscriber(LiveStatusPoller callback) {
        subscribers.remove(callback);
    }

    /**
     * Returns null both for an id never fetched and for one mapped to null. Fetched keys are new
     * LiveId objects, so lookups match only through LiveId's equals and hashCode.
     */
    public LiveStatus getStatus(LiveId liveId) {
        if (statusMap.containsKey(liveId)) {
            return statusMap.get(liveId);
        }
        return null;
    }

    /**
     * Treats null and "" as equal on both sides and returns the first entry matching both names,
     * scanning the whole map.
     */
    public LiveStatus findStatus(String streamName, String vdoid) {
        if (streamName == null)
            streamName = "";
        if (vdoid == null)
            vdoid = "";
        for (Map.Entry<LiveId, LiveStatus> entry : statusMap.entrySet()) {
            final LiveId liveId = entry.getKey();
            if (liveId != null) {
                String sn = liveId.getStreamName();
                if (sn == null)
                    sn = "";
                String vd = liveId.getVdoid();
                if (vd == null)
                    vd = "";
                if (StringUtils.isEqual(streamName, sn) && StringUtils.isEqual(vdoid, vd))
                    return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Drops subscribers that are null or whose context is destroyed, so one that never unregisters
     * is cleaned up here. Paused subscribers stay registered but add no ids.
     */
    private Set<LiveId> collectIds() {
        Set<LiveId> ids = new HashSet<>();
        Iterator<LiveStatusPoller> it = subscribers.iterator();
        while (it.hasNext()) {
            final LiveStatusPoller subscriber = it.next();
            if (subscriber == null || ActivityUtils.isDestroyed(subscriber.getContext())) {
                it.remove();
                continue;
            }
            if (!subscriber.isPaused()) {
                ids.addAll(subscriber.getWatchedIds());
            }
        }
        return ids;
    }

    public void refresh() {
        refreshIfDue(true);
    }

    /**
     * Removing first leaves at most one pending refresh, so repeated calls restart the 20 s delay
     * instead of stacking.
     */
    private void scheduleRefresh() {
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
    }

    /**
     * now=true skips the throttle but not the in-flight check. A subscriber added 5 s after a
     * refresh therefore fetches nothing at once; a refresh is queued 20 s later.
     */
    private void refreshIfDue(boolean now) {
        // 20秒内已刷新过则延后刷新
        if (!now && SystemClock.elapsedRealtime() - lastRefreshTime < REFRESH_INTERVAL_MS) {
            scheduleRefresh();
            return;
        }
        if (refreshing) {
            return;
        }
        lastRefreshTime = SystemClock.elapsedRealtime();
        refreshing = true;

        final Set<LiveId> ids = collectIds();

        // With nothing to watch, no thread starts and nothing is rescheduled, so polling stops
        // until addSubscriber or refresh runs again.
        if (ids.isEmpty()) {
            refreshing = false;
            return;
        }
        // 每50个一组
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LiveId> allIds = new ArrayList<>();
                    allIds.addAll(ids);
                    ids.clear();

                    List<LiveId> temp;
                    int i = 1;
                    // For 120 ids the loop covers [0,50), [50,100) and [100,120), then stops
                    // because 120 > 150 is false. Exactly 50 ids give one batch.
                    do {
                        if (allIds.size() >= i * BATCH_SIZE) {
                            temp = allIds.subList((i - 1) * BATCH_SIZE, i * BATCH_SIZE);
                        } else {
                            temp = allIds.subList((i - 1) * BATCH_SIZE, allIds.size());
                        }
                        Map<LiveId, LiveStatus> statuses = fetchStatuses(temp);
                        // Copied because statuses is cleared below, possibly before the posted
                        // runnable runs on the main thread.
                        final Map<LiveId, LiveStatus> batch = new HashMap<>(statuses);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //将status与对应的liveId放入map
                                putStatuses(batch);
                                //通知订阅者
                                notifySubscribers(batch);
                            }
                        });
                        statuses.clear();
                        i++;
                    } while (allIds.size() > (i - 1) * BATCH_SIZE);
                    allIds.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a failure, so the next cycle is always queued. Because
                    // lastRefreshTime was set before the fetch, that cycle passes the throttle 20
                    // s later.
                    refreshing = false;
                    scheduleRefresh();
                }
            }
        });
        thread.start();
    }

    /**
     * Posts the non-null ids as a JSON array in the multipart part "data", encoded as UTF-8. Any
     * exception leaves the result empty rather than propagating.
     */
    private Map<LiveId, LiveStatus> fetchStatuses(List<LiveId> liveIds) {
        Map<LiveId, LiveStatus> result = new HashMap<>();
        try {
            String url = ApiUrls.liveStatusUrl();
            List<LiveId> ids = new ArrayList<>();
            for (LiveId id : liveIds) {
                if (id != null) {
                    ids.add(id);
                }
            }
            MultipartEntity entity = new MultipartEntity();
            Gson gson = GsonProvider.getGson();
            StringBody body = new StringBody(!(gson instanceof Gson) ? gson.toJson(ids) : NBSGsonInstrumentation.toJson(gson, ids), Charset.forName("UTF-8"));
            entity.addPart("data", body);
            String response = NetworkUtils.postEntity(url, entity);
            LiveStatusResult json = null;
            if (!StringUtils.isEmpty(response)) {
                Gson gson1 = GsonProvider.getGson();
                json = !(gson1 instanceof Gson) ? gson1.fromJson(response, LiveStatusResult.class) : NBSGsonInstrumentation.fromJson(gson1, response, LiveStatusResult.class);
            }
            //查询成功
            if (json != null && StringUtils.isEqual(json.getMessage(), "success") && json.getData() != null && !json.getData().isEmpty()) {
                // Statuses are kept only when message is exactly "success" and data is non-empty;
                // otherwise the batch is delivered empty.
                for (LiveStatus s : json.getData()) {
                    if (s == null) {
                        continue;
                    }
                    // The key is rebuilt from each returned status rather than taken from the
                    // request list, so a status matches a subscriber's id only through LiveId
                    // equality.
                    LiveId lsId = new LiveId();
                    lsId.setStreamName(s.getStreamName());
                    lsId.setVdoid(s.getVdoid());
                    result.put(lsId, s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void putStatuses(Map<LiveId, LiveStatus> statuses) {
        statusMap.putAll(statuses);
    }

    /**
     * Stores one status and notifies subscribers at once with just that entry, outside the polling
     * cycle.
     */
    public void updateStatus(LiveId liveId, LiveStatus status) {
        statusMap.put(liveId, status);
        Map<LiveId, LiveStatus> map = new HashMap<>();
        map.put(liveId, status);
        notifySubscribers(map);
    }

    /**
     * Sends only the given entries, not the whole cache, and drops destroyed subscribers along the
     * way.
     */
    private void notifySubscribers(Map<LiveId, LiveStatus> statusMap) {
        Iterator<LiveStatusPoller> it = subscribers.iterator();
        while (it.hasNext()) {
            final LiveStatusPoller subscriber = it.next();
            if (subscriber == null || ActivityUtils.isDestroyed(subscriber.getContext())) {
                it.remove();
                continue;
            }
            subscriber.updateStatuses(statusMap);
        }
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshIfDue(false);
        }
    };
}
