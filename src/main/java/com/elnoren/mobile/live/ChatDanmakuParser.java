package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.gartetor.util.DensityUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds danmaku items from the JSON array that LiveHistoryLoader produces.
 */
public class ChatDanmakuParser extends master.flame.danmaku.danmaku.a.a_2 {

    private static final String[] COLORS = {"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7", "#9B7BF2", "#2FCD8B", "#9ADF66"};

    private final Random random = new Random();
    private Context context;

    public ChatDanmakuParser(Context context) {
        this.context = context;
    }

    @Override
    protected master.flame.danmaku.danmaku.model.m a() {
        // Any other data source gives an empty list rather than an error.
        if (this.b != null && b instanceof master.flame.danmaku.danmaku.a.a.b_2) {
            return parseJsonArray(((master.flame.danmaku.danmaku.a.a.b_2) b).c());
        } else {
            return new master.flame.danmaku.danmaku.model.android.e();
        }
    }

    private master.flame.danmaku.danmaku.model.android.e parseJsonArray(JSONArray array) {
        master.flame.danmaku.danmaku.model.android.e danmakuList = new master.flame.danmaku.danmaku.model.android.e();
        if (array == null || array.length() == 0) {
            return danmakuList;
        }
        int size = array.length();
        JSONObject itemObject;
        // A bad item is logged and skipped, so one broken entry does not drop the rest.
        for (int j = 0; j < size; j++) {
            try {
                itemObject = array.getJSONObject(j);
                if (null != itemObject) {
                    long time = itemObject.getLong("time");
                    String message = itemObject.getString("message");
                    String messageId = itemObject.getString("messageId");
                    String sendUid = itemObject.getString("sendUid");
                    master.flame.danmaku.danmaku.model.d danmaku = i.t.a(1, this.i);
                    if (danmaku != null) {
                        danmaku.d(time);
                        danmaku.m = SmileUtils.getSmiledText(context, message);
                        danmaku.v = DensityUtils.dp2px(context, 16);
                        // Index 0 to 8 matches the nine entries in COLORS.
                        danmaku.q = Color.parseColor(COLORS[random.nextInt(9)]);
                        danmaku.a(c);
                        com.elnoren.mobile.R = this.i.r;

                        DanmakuTagModel model = new DanmakuTagModel();
                        model.setMessageId(messageId);
                        model.setMessage(message);
                        model.setSendUid(sendUid);
                        // The tag carries the message id, sender and text so click handlers can
                        // find the source message.
                        danmaku.a(1, model);

                        danmakuList.a(danmaku);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return danmakuList;
    }
}
