/*
 * Tracks the live status of a set of watched broadcasts and tells a StatusListener when any of
 * them changes. Ids are added directly or collected from chat attachments. Each addition asks the
 * shared LiveStatusCache to refresh, and the poller subscribes to that cache. updateStatuses
 * merges a status map on the handler thread, keeps only watched ids and notifies once per batch if
 * anything differs from the last values seen. requestLiveStatus fetches a single stream's status
 * on its own thread and hands it back through the handler. pause, resume and release manage the
 * cache subscription.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Handler;

import com.elnoren.library.log.CLog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiveStatusPoller {

    private Context context;
    /**
     * Value passed to requestLiveStatus callbacks when the request fails, returns nothing or has
     * no livestatus field.
     */
    static final int DEFAULT_LIVE_STATUS = 3856;

    /**
     * Bound to the Looper of the thread that constructs the poller; the results of updateStatuses
     * and requestLiveStatus are posted there.
     */
    private Handler handler = new Handler();
    /**
     * updateStatuses merges only ids in this set. statusCache keeps the last status seen for each
     * one, so real changes can be told apart from repeats.
     */
    private Set<LiveId> watchedIds = new HashSet<>();
    private Map<LiveId, LiveStatus> statusCache = new HashMap<>();
    private StatusListener listener;
    /**
     * Allows one requestLiveStatus at a time; a call made while one is running returns without
     * ever invoking its callback.
     */
    private boolean requesting;
    private boolean paused;

    public LiveStatusPoller(Context context, StatusListener listener) {
        this.context = context;
        this.listener = listener;
        // Without a listener the poller does not subscribe at construction, though resume still
        // subscribes it later.
        if (this.listener != null) {
            LiveStatusCache.getInstance().addSubscriber(this);
        }
    }

    public Context getContext() {
        return context;
    }

    public Set<LiveId> getWatchedIds() {
        return watchedIds;
    }

    /**
     * A null or empty list returns early, so the shared cache is refreshed only when ids are
     * given; duplicate ids collapse in the set.
     */
    public void addWatchedIds(List<LiveId> liveIds) {
        if (liveIds == null || liveIds.isEmpty()) {
            return;
        }
        this.watchedIds.addAll(liveIds);
        LiveStatusCache.getInstance().refresh();
    }

    public void addLiveIdsFromAttachments(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        List<Attachment> allAttachments = new ArrayList<>();
        allAttachments.addAll(attachments);
        List<LiveId> watchedIds = new ArrayList<>();
        // Only attachments whose course has type 4 and whose LiveParams has a non-empty stream
        // name become ids. For example, three attachments of which one qualifies add a single
        // LiveId.
        for (Attachment attachment : allAttachments) {
            AttChatCourse attCourse = attachment.getAtt_chat_course();
            if (attCourse != null && attCourse.getType() == 4) {
                LiveParams params = attCourse.getLiveParams();
                if (params != null && !StringUtils.isEmpty(params.getStreamName())) {
                    LiveId liveId = new LiveId();
                    liveId.setStreamName(params.getStreamName());
                    liveId.setVdoid(params.getVdoid());
                    watchedIds.add(liveId);
                }
            }
        }
        addWatchedIds(watchedIds);
    }

    public LiveStatus getLiveStatus(LiveId liveId) {
        return LiveStatusCache.getInstance().getStatus(liveId);
    }

    public LiveStatus getLiveStatusByStream(String stream, String vdoId) {
        return LiveStatusCache.getInstance().findStatus(stream, vdoId);
    }

    public void putLiveStatus(LiveId liveId, LiveStatus status) {
        watchedIds.add(liveId);
        LiveStatusCache.getInstance().updateStatus(liveId, status);
    }

    /**
     * Copies the map so the caller may reuse it, then merges on the handler thread. It returns
     * early with no listener or a finished activity. The posted task checks the activity again,
     * because it may finish before the task runs.
     */
    public void updateStatuses(final Map<LiveId, LiveStatus> liveIdStatusMap) {
        if (listener == null || ActivityUtils.isActivityFinished(context)) {
            return;
        }
        final Map<LiveId, LiveStatus> copy = new HashMap<>();
        copy.putAll(liveIdStatusMap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityFinished(context)) {
                    return;
                }
                if (watchedIds.isEmpty()) {
                    return;
                }
                boolean notify = false;
                Set<Map.Entry<LiveId, LiveStatus>> entries = copy.entrySet();
                for (Map.Entry<LiveId, LiveStatus> entry : entries) {
                    LiveId liveId = entry.getKey();
                    LiveStatus status = entry.getValue();
                    if (watchedIds.contains(liveId)) {
                        LiveStatus cachedStatus = statusCache.get(liveId);
                        // A status counts as changed when no cached entry exists or equalsStatus
                        // reports a difference. One change anywhere is enough for a single
                        // notification for the whole batch.
                        if (cachedStatus == null || !cachedStatus.equalsStatus(status)) {
                            notify = true;
                        }
                        statusCache.put(liveId, status);
                    }
                }
                // Clearing the entry set empties the copy, not the caller's map.
                entries.clear();
                // The listener is checked again because release may have cleared it after the task
                // was posted.
                if (notify && listener != null) {
                    listener.onStatusChanged();
                }
            }
        });
    }

    public void requestLiveStatus(final String streamName, final String vdoId,
                                  final LiveStatusListener2 callback) {
        if (requesting) {
            return;
        }
        requesting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.liveStatusUrl(streamName, vdoId);
                Map<String, Integer> resultMap = null;
                try {
                    String result = NetworkUtils.getResponse(url);
                    CLog.debug("Live Response Live Status : result = " + result);
                    if (!StringUtils.isEmpty(result)) {
                        String status = NBSJSONObjectInstrumentation.init(result).optString("livestatus");
                        if (!StringUtils.isEmpty(status)) {
                            // A non-numeric livestatus throws here, is caught below and ends in
                            // the default status.
                            int liveStatus = Integer.parseInt(status);
                            resultMap = new HashMap<>();
                            resultMap.put(streamName, liveStatus);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleared in finally, so a failed request still lets the next one start.
                    requesting = false;
                    if (resultMap == null) {
                        resultMap = new HashMap<>();
                        resultMap.put(streamName, DEFAULT_LIVE_STATUS);
                    }
                    final Map<String, Integer> resultSnapshot = resultMap;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The map always holds exactly one entry, keyed by stream name; vdoId
                            // is used to build the URL but is not passed back.
                            Map.Entry<String, Integer> pair = resultSnapshot.entrySet().iterator().next();
                            callback.onLiveStatus(pair.getKey(), pair.getValue());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Toggles only the flag and the subscription; watched ids and cached statuses are kept, so a
     * resumed poller compares against the values it saw before.
     */
    public void resume() {
        paused = false;
        LiveStatusCache.getInstance().addSubscriber(this);
    }

    public void pause() {
        paused = true;
        LiveStatusCache.getInstance().removeSubscriber(this);
    }

    /**
     * Unsubscribes, drops the listener and empties both collections, so later updateStatuses calls
     * return at once; paused goes back to false.
     */
    public void release() {
        paused = false;
        LiveStatusCache.getInstance().removeSubscriber(this);
        listener = null;
        watchedIds.clear();
        statusCache.clear();
    }

    public boolean isPaused() {
        return paused;
    }

    public interface StatusListener {
        void onStatusChanged();
    }
}
