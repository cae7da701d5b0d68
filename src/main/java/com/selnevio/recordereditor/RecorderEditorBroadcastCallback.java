/*
 * Callback for a broadcast request that shows a short success toast when a result arrives,
 * reaching the activity through the item-menu listener it holds.
 */
package com.selnevio.recordereditor;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.listener.ResultCallback;

class RecorderEditorBroadcastCallback implements ResultCallback<JSONObject> {
    final RecorderEditorActivity.ItemMenuClickListener itemMenuListener;

    RecorderEditorBroadcastCallback(RecorderEditorActivity.ItemMenuClickListener itemMenuListener) {
        this.itemMenuListener = itemMenuListener;
    }

    @Override
    public void onResult(JSONObject result) {
        // The toast uses that listener's activity as its context.
        Toast.makeText(itemMenuListener.activity, "广播成功！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String error) {

    }
}
