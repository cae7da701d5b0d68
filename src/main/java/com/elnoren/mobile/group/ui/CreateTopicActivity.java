/*
 * Shows a title field, a content field and a publish button, all built in code, and fills them
 * from the topic when one is passed. submit checks the input and the user's name, builds a
 * TopicUploadParam and runs a TopicUploadTask whose callback disables the button while the upload
 * runs and then hands the outcome to onPosted. The posting flag is set in onPreExecute and cleared
 * in onPostExecute, so a second tap in that window starts no second upload. onPosted closes the
 * screen with the result on success and otherwise keeps it open and shows a toast.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.TopicUploadTask;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;

import java.util.UUID;

/**
 * Writes a new topic in a group, or edits one: the bundle under "args" holds the group
 * ("groupInfo") and, for an edit, the topic ("topic"). The topic is posted by TopicUploadTask; on
 * success the screen returns RESULT_OK with the topic's id under "TopicId".
 */
public class CreateTopicActivity extends KeyboardAwareActivity {

    /**
     * Either may be null: a missing topic means a new topic, and a missing group falls back to the
     * topic's bbsid.
     */
    private Group group;
    private Topic topic;
    private EditText titleEdit;
    private EditText contentEdit;
    private Button submitButton;
    /**
     * True from the task's onPreExecute to its onPostExecute; submit ignores taps meanwhile.
     */
    private boolean posting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an "args" bundle the extras are read directly, and with neither an empty bundle
        // leaves group and topic null.
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        }
        group = args.getParcelable("groupInfo");
        topic = args.getParcelable("topic");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleEdit = new EditText(this);
        titleEdit.setId(R.id.etTitle);
        titleEdit.setHint(R.string.topic_title_hint);
        contentEdit = new EditText(this);
        contentEdit.setId(R.id.etContent);
        contentEdit.setHint(R.string.topic_content_hint);
        contentEdit.setMinLines(5);
        submitButton = new Button(this);
        submitButton.setId(R.id.btnRight);
        submitButton.setText(R.string.topic_publish);
        root.addView(titleEdit);
        root.addView(contentEdit);
        root.addView(submitButton);
        setContentView(root);

        // Filled only for an edit, so a new topic starts with empty fields that show their hints.
        if (topic != null) {
            titleEdit.setText(topic.getTitle());
            contentEdit.setText(topic.getContent());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        if (posting) {
            return;
        }
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Only both empty is refused; a topic with a title and no content, or content and no
        // title, is posted.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.topic_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Posting needs a complete user name; the guard asks for it and stops the post meanwhile.
        if (!CompleteUserNameGuard.requireCompleteUserName(this, false)) {
            return;
        }
        TopicUploadParam param = new TopicUploadParam();
        // An edit keeps the topic's uuid when it has one; otherwise a fresh random uuid is used.
        param.setUuid(topic != null && !TextUtils.isEmpty(topic.getUuid()) ? topic.getUuid() : UUID.randomUUID().toString());
        // The group's bbsid wins; with no group the topic's is used, and with neither the param
        // gets null.
        param.setGroupBBSId(group != null ? group.getBbsid() : (topic != null ? topic.getBbsid() : null));
        param.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        param.setTitle(title);
        param.setContent(content);
        TopicUploadTask task = new TopicUploadTask(this);
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                posting = true;
                submitButton.setEnabled(false);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                posting = false;
                // Cleared before onPosted, so after a failed post the user can tap again at once.
                submitButton.setEnabled(true);
                onPosted((TData<TopicEditResult>) result);
            }
        });
        task.execute(param);
    }

    protected void onPosted(TData<TopicEditResult> result) {
        // Once the screen is closing, nothing is set or shown.
        if (isFinishing()) {
            return;
        }
        // Success needs result 1 and a data object; result 1 with null data is treated as a
        // failure.
        if (result != null && result.getResult() == 1 && result.getData() != null) {
            Intent data = new Intent();
            data.putExtra("TopicId", result.getData().getTopicId());
            // The whole TopicEditResult goes back next to its id, so the caller can read either
            // one.
            data.putExtra("topicResult", result.getData());
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Falls back to the generic failure text when there is no result or its errorMsg is
            // empty.
            String message = result != null ? result.getErrorMsg() : null;
            Toast.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.topic_publish_failed) : message,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
