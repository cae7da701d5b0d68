package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Confirm: returns the selected resources as JSON under the key "1101".
 */
class SubjectResourceActivityClosure2 implements View.OnClickListener {
    private final SubjectResourceActivity activity;

    SubjectResourceActivityClosure2(SubjectResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The order follows the map's key iteration, which is not necessarily the order of
        // selection.
        Iterator<String> it = activity.selectedItems.keySet().iterator();
        List<VoiceNoteItem> items = new ArrayList<>();
        while (it.hasNext()) {
            String key = it.next();
            Log.i(activity.tag, "rrrr:" + activity.selectedItems.get(key).getFileName());
            items.add(activity.selectedItems.get(key));
        }

        // The starting intent is reused as the result, so its original extras go back as well.
        Intent intent = activity.getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("1101", JSON.toJSONString(items));
        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, intent);

        // Cleared only after serialisation, because the JSON is built from these entries.
        activity.selectedItems.clear();
        activity.finish();
    }
}
