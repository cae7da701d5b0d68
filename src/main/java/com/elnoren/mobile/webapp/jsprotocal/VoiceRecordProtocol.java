package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.gartetor.common.GsonProvider;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_VOICE_RECORD: opens the voice recorder; when a recording is kept, answers the page with the recorded file's
 * attachment, {"status": 1, "attachment": {...}}, and with {"status": 0} when the recorder is left without one.
 */
@JsProtocol(protocolName = "CLIENT_VOICE_RECORD")
public class VoiceRecordProtocol extends BaseJsProtocol {

    public static final int REQUEST_VOICE_RECORD = 0x3201;

    /** The note part's recorder, named so this handler does not depend on that part to build. */
    public static final String RECORDER_ACTIVITY = "com.elnoren.mobile.note.ui.AudioRecordActivity";

    public VoiceRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null || activity.isFinishing() || getFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, RECORDER_ACTIVITY);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 0);
        intent.putExtras(bundle);
        startForResult(intent, REQUEST_VOICE_RECORD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_VOICE_RECORD) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            Parcelable attachment = data == null ? null : data.getParcelableExtra("attachment");
            if (resultCode == Activity.RESULT_OK && attachment != null) {
                result.put("status", 1);
                result.put("attachment", new JSONObject(GsonProvider.getGson().toJson(attachment)));
            } else {
                result.put("status", 0);
            }
            triggerEvent(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
