/*
 * Starts or stops voice features from a JSON payload that Gson maps onto VoiceParams. Requests are
 * dropped silently while the activity is finishing, or with a toast while a live session or a
 * recording float is active. audioLiveType 1 toggles the voice-live float, which needs overlay
 * permission and then the record-audio permission. Type 2 plays a stream through VoicePlayer
 * unless its URL matches the last one played.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FanyaManager;
import com.elnoren.mobile.live.LiveStateChecker;
import com.elnoren.mobile.live.voicelive.VoiceFloatManager;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.elnoren.mobile.live.voicelive.VoicePlayer;
import com.elnoren.mobile.study.launcher.PermissionUtils;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.record.manager.RecordManager2;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.tbruyelle.rxpermissions2.RxPermissions;

@JsProtocol(protocolName = "CLIENT_CONTROL_VOICE_LIVE")
public class VoiceLiveControl extends BaseJsProtocol {
    private Activity activity;
    private RxPermissions rxPermissions;
    private final static int REQUEST_VOICE_LIVE = 0x4097;
    /**
     * Starts empty and is compared in playLiveStream to skip repeated URLs.
     */
    private String lastPlayUrl = "";

    public VoiceLiveControl(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
        // The cast requires the host to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        rxPermissions = new RxPermissions((FragmentActivity) this.activity);
    }

    @Override
    public void handleProtocol(String info) {
        if (StringUtils.isEmpty(info)) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        } else if (LiveStateChecker.isLive()) {
            ToastUtils2.show(activity, R.string.vl_is_living);
            return;
        } else if (RecordManager2.isFloatShowing()) {
            ToastUtils2.show(activity, R.string.vl_is_recording);
            return;
        }
        // A null result ends the call, and audio types other than 1 and 2 do nothing.
        VoiceParams voiceParams = GsonProvider.getGson().fromJson(info, VoiceParams.class);
        if (voiceParams == null) return;
        //语音直播
        if (1 == voiceParams.getAudioLiveType()) {
            toggleLive(voiceParams);
        } else if (2 == voiceParams.getAudioLiveType()) {
            //语音点播
            playLiveStream(voiceParams);
        }
    }

    private void toggleLive(final VoiceParams voiceParams) {
        // Status "0" hides the float without any permission check.
        if ("0".equals(voiceParams.getStatus())) {
            VoiceFloatManager.getInstance(activity).hide();
        } else {
            // Without overlay permission the user is sent to the overlay settings screen and this
            // request ends, so it must be sent again afterwards.
            if (PermissionUtils.hasOverlayPermission(activity)) {
                // The grant arrives asynchronously, and only status "1" shows the float, so other
                // non-"0" statuses ask for the permission and then do nothing.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(granted -> {
                        if (granted) {
                            if ("1".equals(voiceParams.getStatus())) {
                                if (voiceParams.getFunConfigs() != null) {
                                    FanyaManager.getInstance().setIclassUid(voiceParams.getFunConfigs().getIclassuid());
                                }
                                // The iclass uid is set whenever funConfigs exists, and
                                // FanyaManager is started only when funTag is 1, before the float
                                // appears.
                                if (voiceParams.getFunConfigs() != null && voiceParams.getFunConfigs().getFunTag() == 1) {
                                    FanyaManager.getInstance().start(activity, FanyaManager.buildConfig(voiceParams.getFunConfig()));
                                }
                                VoiceFloatManager.getInstance(activity).show(activity, voiceParams);
                            }
                        } else {
                            ToastUtils2.show(activity, R.string.public_permission_record_audio);
                        }
                    });
            } else {
                PermissionUtils.openSettings(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            }
        }
    }

    private void playLiveStream(VoiceParams voiceParams) {
        // For example, two requests with URL "a" play once, while "a" then "b" re-initializes the
        // player with the new liveId and plays "b".
        if (TextUtils.equals(lastPlayUrl, voiceParams.getPlayUrl())) {
            return;
        } else {
            lastPlayUrl = voiceParams.getPlayUrl();
        }
        VoicePlayer.getInstance().initPlayer(activity, voiceParams.getLiveId());
        VoicePlayer.getInstance().play(lastPlayUrl);
    }
}
