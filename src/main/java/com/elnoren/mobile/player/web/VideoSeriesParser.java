/*
 * Parses a video-series JSON description into a VideoSeriesInfo and a list of VideoSeriesItem on a
 * background thread, then hands both to the main thread. loadVideoSeries reads the series fields
 * and uses a hash of the raw JSON when no seriesid is given. When the document has no inline
 * videolist, it fetches one from the URL in videoItemUrl. parseVideoItems builds one item per JSON
 * object and copies the series id into each. The callback runs through a Handler bound to the main
 * Looper, created in the constructor.
 */
package com.elnoren.mobile.player.web;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.videoplayer.model.ClarityItem;
import com.gartetor.util.HashUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSeriesParser {
    private Handler mainHandler;

    public VideoSeriesParser() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each call starts its own thread. Any exception, such as malformed JSON or a failed fetch, is
     * only printed and the callback is never invoked, so callers get no error signal.
     */
    public void loadVideoSeries(String json, VideoSeriesCallback callback) {
        new Thread() {

            @Override
            public void run() {
                try {
                    final VideoSeriesInfo info = new VideoSeriesInfo();
                    JSONObject rootObj = NBSJSONObjectInstrumentation.init(json);
                    info.setTitle(rootObj.optString("title"));
                    info.setSeriesid(rootObj.optString("seriesid"));
                    // Hashing the raw text means the same JSON always yields the same fallback id.
                    if (StringUtils.isBlank(info.getSeriesid())) {
                        info.setSeriesid(HashUtils.hash(json));
                    }
                    // optInt returns 0 for a missing key, so only an explicit candownload of 1
                    // enables downloading.
                    info.setCanDownLoad(rootObj.optInt("candownload") == 1);
                    info.setPlayPosition(rootObj.optInt("playPosition"));
                    JSONArray videoItemArr = rootObj.optJSONArray("videolist");
                    // An inline videolist takes priority; the external URL is only consulted when
                    // that array is absent.
                    if (videoItemArr == null) {
                        // 处理视频列表外链
                        String videoListUrl = rootObj.optString("videoItemUrl");
                        if (!StringUtils.isBlank(videoListUrl)) {
                            // This is a blocking network read, which is acceptable here because it
                            // runs on the worker thread. If the fetched JSON lacks videolist, the
                            // array stays null and an empty list is delivered.
                            String videoItemJson = NetworkUtils.fetchString(videoListUrl);
                            videoItemArr = NBSJSONObjectInstrumentation.init(videoItemJson).optJSONArray("videolist");
                        }
                    }
                    final List<VideoSeriesItem> items = parseVideoItems(videoItemArr, info);
                    // Posting through mainHandler lets the callback touch UI state directly.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null callback is tolerated, but the parsing and any fetch still
                            // run.
                            if (callback != null) {
                                callback.onLoaded(info, items);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A null array yields an empty list, and array entries that are not JSON objects are skipped.
     */
    private List<VideoSeriesItem> parseVideoItems(JSONArray arr, VideoSeriesInfo info) {
        List<VideoSeriesItem> items = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) {
                    VideoSeriesItem videoSeriesItem = new VideoSeriesItem();
                    videoSeriesItem.setVideoUrl(obj.optString("videopathmp4"));
                    // 解析清晰度列表
                    JSONArray clarityArr = obj.optJSONArray("clarityList");
                    List<ClarityItem> clarityItems = new ArrayList<>();
                    // The clarity list is only assigned when non-empty, so items without clarities
                    // keep a null clarityList.
                    if (clarityArr != null && clarityArr.length() > 0) {
                        for (int j = 0; j < clarityArr.length(); j++) {
                            JSONObject clarityObj = clarityArr.optJSONObject(j);
                            ClarityItem clarityItem = new ClarityItem();
                            clarityItem.setType(clarityObj.optString("type"));
                            clarityItem.setClarityString(clarityObj.optString("clarityString"));
                            clarityItem.setUrl(clarityObj.optString("url"));
                            clarityItems.add(clarityItem);
                        }
                        videoSeriesItem.setClarityList(clarityItems);
                    }
                    videoSeriesItem.setVideoName(obj.optString("title"));
                    // Every item carries the series id resolved above, including the hashed
                    // fallback.
                    videoSeriesItem.setSeriesId(info.getSeriesid());
                    videoSeriesItem.setSubtitleUrl(obj.optString("subtitleUrl"));
                    items.add(videoSeriesItem);
                }
            }
        }
        return items;
    }

    public interface VideoSeriesCallback {
        void onLoaded(VideoSeriesInfo info, List<VideoSeriesItem> items);
    }
}
