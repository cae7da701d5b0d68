package com.selnevio.recordereditor.syncClass;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.listener.ResultCallback;
import com.selnevio.recordereditor.syncClass.entity.PptItem;

/**
 * Appends the server's infos array to the list and refreshes it; a null result shows a toast
 * instead.
 */
class PptListActivityClosure4 implements ResultCallback<JSONObject> {
    final PptListActivity activity;

    PptListActivityClosure4(PptListActivity pptListActivity) {
        this.activity = pptListActivity;
    }

    @Override
    public void onResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Items are appended, never replaced, so calling this twice duplicates the list.
            this.activity.items.addAll(JSONObject.parseArray(jsonObject.getJSONArray("infos").toJSONString(), PptItem.class));
            this.activity.adapter.notifyDataSetChanged();
            return;
        }
        Toast.makeText(this.activity, "获取的数据为空！", 0).show();
    }

    @Override
    public void onError(String str) {
        // Shows the error text as given.
        Toast.makeText(this.activity, str, 0).show();
    }
}
