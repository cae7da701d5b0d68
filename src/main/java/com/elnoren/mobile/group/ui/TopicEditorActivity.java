package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.TopicEditResult;
import com.gartetor.common.GsonProvider;
import com.gartetor.to.TData;

/**
 * The topic editor a web page opens (JS CLIENT_WRITE_TOPIC): the bundle under "args" holds the group ("group"),
 * where it was opened from ("from"), the page's "inputType" and "flagInfo". It writes the topic in that group as
 * CreateTopicActivity does, and returns the posted topic as JSON under "NewTopicJson" in the result's "args" bundle.
 */
public class TopicEditorActivity extends CreateTopicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null && !args.containsKey("groupInfo")) {
            args.putParcelable("groupInfo", args.getParcelable("group"));
            getIntent().putExtra("args", args);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPosted(TData<TopicEditResult> result) {
        if (!isFinishing() && result != null && result.getResult() == 1 && result.getData() != null) {
            Bundle args = new Bundle();
            args.putString("NewTopicJson", GsonProvider.getGson().toJson(result.getData()));
            setResult(RESULT_OK, new Intent().putExtra("args", args));
            finish();
            return;
        }
        super.onPosted(result);
    }
}
