/*
 * Runs the feedback chat. onCreate loads the stored messages of the current account's school (fid)
 * and user (uid), shows them through MessageAdapter, and asks ForwardApi for the server's messages
 * after the stored last load id. send stores a new message as sending, shows it and hands it to
 * ForwardApi. Every answer comes back through ForwardMessageListener into onMessage, which updates
 * or stores the message, moves the last load id forward and redraws. The messages list is the
 * adapter's only data.
 */
package com.elnoren.mobile.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.feedback.database.FeedbackMessageDao;
import com.elnoren.mobile.feedback.database.FeedbackPreferences;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback conversation of the current user at the current school: the messages stored by
 * FeedbackMessageDao (with the preset hint), a box to write one and a send button. A sent message is
 * stored at once and updated when the server confirms it; the server's replies after the last loaded
 * id are fetched on opening and stored (ForwardApi hands each to this screen).
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Values of messageType; send marks the user's own messages TYPE_MINE. MEDIA_TEXT is 1, the
     * same value ForwardApi uses when the server gives no mediaType.
     */
    public static final int TYPE_MINE = 0;
    public static final int TYPE_REPLY = 1;
    public static final int MEDIA_TEXT = 1;

    private final List<FeedbackMessage> messages = new ArrayList<>();
    private FeedbackMessageDao dao;
    private ForwardApi api;
    private MessageAdapter adapter;
    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Account account = AccountManager.getInstance().getCurrentAccount();
        dao = new FeedbackMessageDao(this);
        api = new ForwardApi(new ForwardMessageListener(this));
        // Stored messages are loaded first, so replies fetched below are appended after them.
        messages.addAll(dao.getMessagesBySchoolAndOwner(account.getFid(), account.getUid()));
        adapter = new MessageAdapter();
        ((ListView) findViewById(R.id.lvMessage)).setAdapter(adapter);
        contentView = (EditText) findViewById(R.id.etMessage);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(contentView.getText().toString().trim());
            }
        });
        // The last load id limits the fetch to messages newer than those already stored; onMessage
        // moves it forward.
        api.fetch(account.getUid(), account.getFid(), FeedbackPreferences.getLastLoadId(this));
    }

    private void send(String content) {
        // The click handler trims the content, so blank input sends nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        FeedbackMessage message = new FeedbackMessage();
        message.setMessageType(TYPE_MINE);
        message.setMediaType(MEDIA_TEXT);
        message.setContent(content);
        message.setOwner(account.getUid());
        message.setSchoolId(account.getFid());
        message.setTime(System.currentTimeMillis());
        message.setState(ForwardApi.STATE_SENDING);
        // Stored before sending so the message has a local _id. When ForwardApi reports back,
        // onMessage sees _id > 0 and updates this row instead of adding a second one.
        message.set_id(dao.saveMessage(message));
        messages.add(message);
        adapter.notifyDataSetChanged();
        contentView.setText("");
        // The same object is passed on, so the id, time and state ForwardApi writes into it are
        // what the shown row and the dao update see.
        api.send(message);
    }

    /** A message the server confirmed (a stored one of the user's) or sent (a new reply). */
    private void onMessage(FeedbackMessage message) {
        // _id > 0 marks a message already stored by send. Fetched replies arrive with _id 0 and
        // are stored, then shown only if saveMessage returns a positive row id.
        if (message.get_id() > 0) {
            dao.updateMessage(message);
        } else if (dao.saveMessage(message) > 0) {
            messages.add(message);
        }
        String lastId = FeedbackPreferences.getLastLoadId(this);
        // Keeps the highest server id seen, with an empty stored id counting as 0. For example, a
        // stored "12" and a reply with id 15 save "15", while a failed send keeps id 0 and changes
        // nothing.
        if (message.getId() > (TextUtils.isEmpty(lastId) ? 0 : Integer.parseInt(lastId))) {
            FeedbackPreferences.setLastLoadId(this, String.valueOf(message.getId()));
        }
        adapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public FeedbackMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the adapter has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when it is a TextView.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            view.setText(getItem(position).getContent());
            return view;
        }
    }

    /**
     * Forwards ForwardApi messages to the wrapped FeedbackActivity's onMessage.
     */
    static class ForwardMessageListener implements ForwardApi.OnMessageListener {
        final FeedbackActivity activity;

        ForwardMessageListener(FeedbackActivity feedbackActivity) {
            activity = feedbackActivity;
        }

        @Override
        public void onMessage(FeedbackMessage message) {
            activity.onMessage(message);
        }
    }
}
