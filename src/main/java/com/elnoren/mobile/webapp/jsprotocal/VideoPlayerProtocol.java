package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_VIDEO_PLAYER: plays one video, {"url": ...}, or a video series, {"videoList": {...}} (the series JSON the
 * player's VideoSeriesParser reads), in the app's video player.
 */
@JsProtocol(protocolName = "CLIENT_VIDEO_PLAYER")
public class VideoPlayerProtocol extends BaseJsProtocol {

    /** The media part's player, named so this handler does not depend on that part to build. */
    public static final String PLAYER_ACTIVITY = "com.elnoren.video.player.SsvideoPlayerActivity";

    public VideoPlayerProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Intent intent = new Intent();
            intent.setClassName(activity, PLAYER_ACTIVITY);
            String url = object.optString("url");
            JSONObject videoList = object.optJSONObject("videoList");
            if (videoList != null) {
                intent.putExtra("videoListString", videoList.toString());
            } else if (!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
            } else {
                return;
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
