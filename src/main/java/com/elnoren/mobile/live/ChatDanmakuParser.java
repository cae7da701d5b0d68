/*
 * Turns a JSON array of chat records into danmaku items for the flame danmaku engine. parse()
 * reads only a JSONSource data source; a null or other source gives an empty list. Each element
 * needs time, message, messageId and sendUid. An element missing any of them is logged and
 * skipped, and the loop goes on with the rest. Each built item gets emoji-rendered text, a 16dp
 * size, a random palette colour and a DanmakuTagModel under tag key 1, so a click handler can find
 * the message id, raw text and sender.
 */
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

public class ChatDanmakuParser extends master.flame.danmaku.danmaku.parser.BaseDanmakuParser {

    /**
     * Nine colours. The pick at random.nextInt(9) hard-codes this count, so adding or removing a
     * colour means changing that bound too.
     */
    private static final String[] COLORS = {"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7", "#9B7BF2", "#2FCD8B", "#9ADF66"};

    private final Random random = new Random();
    private Context context;

    public ChatDanmakuParser(Context context) {
        this.context = context;
    }

    @Override
    protected master.flame.danmaku.danmaku.model.IDanmakus parse() {
        if (this.mDataSource != null && mDataSource instanceof master.flame.danmaku.danmaku.parser.android.JSONSource) {
            return parseJsonArray(((master.flame.danmaku.danmaku.parser.android.JSONSource) mDataSource).data());
        } else {
            return new master.flame.danmaku.danmaku.model.android.Danmakus();
        }
    }

    private master.flame.danmaku.danmaku.model.android.Danmakus parseJsonArray(JSONArray array) {
        master.flame.danmaku.danmaku.model.android.Danmakus danmakuList = new master.flame.danmaku.danmaku.model.android.Danmakus();
        // An empty or null array returns the empty list at once, so the engine still gets a valid,
        // empty collection.
        if (array == null || array.length() == 0) {
            return danmakuList;
        }
        int size = array.length();
        JSONObject itemObject;
        for (int j = 0; j < size; j++) {
            try {
                itemObject = array.getJSONObject(j);
                if (null != itemObject) {
                    // getLong and getString throw JSONException when a key is missing or of the
                    // wrong type. The catch below then drops only this element.
                    long time = itemObject.getLong("time");
                    String message = itemObject.getString("message");
                    String messageId = itemObject.getString("messageId");
                    String sendUid = itemObject.getString("sendUid");
                    // The factory may return null; such an element is silently left out of the
                    // result.
                    master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(1, this.mContext);
                    if (danmaku != null) {
                        danmaku.setTime(time);
                        danmaku.text = SmileUtils.getSmiledText(context, message);
                        danmaku.textSize = DensityUtils.dp2px(context, 16);
                        danmaku.textColor = Color.parseColor(COLORS[random.nextInt(9)]);
                        // The item uses the parser's own timer, so its time is measured on the
                        // same clock as the rest of the parsed set.
                        danmaku.setTimer(mTimer);

                        DanmakuTagModel model = new DanmakuTagModel();
                        model.setMessageId(messageId);
                        model.setMessage(message);
                        model.setSendUid(sendUid);
                        // Tag key 1 carries the model; code that reads the tag back must use the
                        // same key.
                        danmaku.setTag(1, model);

                        danmakuList.addItem(danmaku);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return danmakuList;
    }
}
