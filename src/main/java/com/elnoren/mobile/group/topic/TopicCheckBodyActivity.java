package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.RequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtils2;
import com.elnoren.study.account.AccountManager;

/**
 * A topic waiting for review ("topic", "group"): its title and text, with release and delete. A
 * handled topic goes back to the review list as "topic" with RESULT_OK.
 */
public class TopicCheckBodyActivity extends Activity {

    private TopicCheck topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = getIntent().getParcelableExtra("topic");
        if (topic == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(topic.getTitle());
        root.addView(title);
        ScrollView scroll = new ScrollView(this);
        TextView content = new TextView(this);
        content.setText(topic.getContent());
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        Button release = new Button(this);
        release.setText("通过");
        Button delete = new Button(this);
        delete.setText("删除");
        bar.addView(release, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(delete, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        setContentView(root);

        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(ApiUrls.addTopicUrl(puid, topic.getUuid(), topic.getBbsid()));
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(ApiUrls.deleteTopicUrl(puid, topic.getUuid()));
            }
        });
    }

    private void send(String url) {
        RequestTask task = new RequestTask(this);
        task.setAsyncTaskListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TData<String> data = (TData<String>) result;
                if (data != null && data.getResult() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("topic", topic);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils2.showText(TopicCheckBodyActivity.this, data == null ? null : data.getErrorMsg());
                }
            }
        });
        task.start(url);
    }
}
