/*
 * Starts or joins a live broadcast, or plays its replay, from a LiveParams description sent by the
 * page. No new live opens while LiveStateManager reports one active. When isYunShi is 1,
 * RkLauncher handles play or replay. Otherwise, a replay state goes to LiveLauncher.openReplay,
 * and a mode-1 live owned by the current account shows a notice instead of opening. The remaining
 * cases open either through the float-view service in startLive or through LiveLauncher.openLive,
 * depending on config.isStartFloatView.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveExitHelper;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveService;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.live.OpenLiveActivity;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 开始或加入直播
 */
@JsProtocol(protocolName = "CLIENT_OPEN_LIVE")
public class OpenLive extends BaseJsProtocol {
    public OpenLive(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        if (StringUtils.isEmpty(paramJson)) {
            return;
        }
        // A live that is already running blocks a second one, and the user only sees a toast.
        if (LiveStateManager.isLiveActive()) {
            LiveStateManager.showLiveStateToast(activity);
            return;
        }
        try {
            JSONObject jsContent = new JSONObject(paramJson);
            // This defaults to "0", so a missing config opens the normal live page. getString
            // throws when config is present without isStartFloatView, and the outer catch then
            // ends the call.
            String isStartFloatView = "0";
            JSONObject config = jsContent.optJSONObject("config");
            if (config != null) {
                isStartFloatView = config.getString("isStartFloatView");
            }
            // The description is read as text first. If that is empty, the same key is tried as an
            // object and its JSON text is used, so the Gson parse below gets JSON text either way.
            String description = jsContent.optString("description");
            if (StringUtils.isEmpty(description)) {
                JSONObject data = jsContent.optJSONObject("description");
                if (data != null) description = data.toString();
            }
            if (StringUtils.isEmpty(description)) {
                return;
            }
            Gson gson = GsonProvider.getGson();
            LiveParams liveParams = gson.fromJson(description, LiveParams.class);
            if (liveParams == null) {
                return;
            }
            //表示是安卓使用云视频服务获取地址播放
            if (liveParams.getIsYunShi() == 1) {
                if (liveParams.getLiveState() == 2) {//playback
                    RkLauncher.startLiveReplay(activity, liveParams, liveParams.getLiveTitle());
                } else {
                    RkLauncher.startLivePlay(activity, liveParams, liveParams.getLiveTitle());
                }
            } else {
                // Live state 2 means replay in both branches, and it is tested before the
                // ownership check, so a replay never shows the other-device notice. The puid is
                // joined to an empty string so that it compares as text with the account's puid.
                if (liveParams.getLiveState() == 2) {
                    //表示在线回看
                    LiveLauncher.openReplay(activity, description,
                            null);
                } else if (liveParams.getModeType() == 1 &&
                        StringUtils.isEqual("" + liveParams.getPuid(),
                                AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    //表示是安卓在其他设备上
                    Activity activity = getActivity();
                    // Only a dismiss button is offered, and this path starts no live or replay.
                    ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setMessage("你正在其他设备开启直播");
                    dialog.setPositiveButton(this.activity.getString(R.string.comment_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    dialog.show();
                } else if ("1".equals(isStartFloatView)) {
                    startLive(liveParams);
                } else {
                    LiveLauncher.openLive(activity, description, null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When LiveExitHelper allows a float view, LiveService starts with the params and the title.
     * Otherwise OpenLiveActivity opens with no extras, so the params are not passed on that path.
     */
    private void startLive(LiveParams liveParams) {
        if (LiveExitHelper.canStartFloatView(activity)) {
            Intent intent = new Intent(activity, LiveService.class);
            intent.putExtra("flag", "live");
            intent.putExtra("liveParams", liveParams);
            intent.putExtra("subTitle", liveParams.getLiveTitle());
            activity.startService(intent);

        } else {
            Intent intent = new Intent(activity, OpenLiveActivity.class);
            activity.startActivity(intent);
        }
    }
}
