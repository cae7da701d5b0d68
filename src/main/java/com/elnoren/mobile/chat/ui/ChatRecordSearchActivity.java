package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.app.SearchBar;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the text messages of one conversation ("conversationId": a group id, or a person's uid), newest first,
 * as the user types; a result opens the chat.
 */
public class ChatRecordSearchActivity extends SwipeBackActivity {
    public static final String EXTRA_CONVERSATION_ID = "conversationId";
    /** The most results shown. */
    static final int MAX_RESULTS = 100;

    private String conversationId;
    private final List<EMMessage> results = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationId = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
        if (TextUtils.isEmpty(conversationId)) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }
        }).searchAsTyped(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat(results.get(position));
            }
        });
    }

    /** Fills the list with the conversation's text messages holding the keyword; an empty keyword clears it. */
    void search(String keyword) {
        results.clear();
        lines.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (!TextUtils.isEmpty(keyword) && conversation != null) {
            results.addAll(conversation.searchMsgFromDB(keyword, Long.MAX_VALUE, MAX_RESULTS, null,
                    EMConversation.EMSearchDirection.UP));
            for (EMMessage message : results) {
                String text = ((EMTextMessageBody) message.getBody()).getMessage();
                lines.add(message.getFrom() + "  " + TimeFormatUtil.formatTime(message.getMsgTime(), this) + "\n" + text);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openChat(EMMessage message) {
        Intent intent = new Intent(this, ChattingActivity.class);
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            intent.putExtra("imGroupName", conversationId);
        } else {
            intent.putExtra("imUsername", conversationId);
        }
        intent.putExtra("msgId", message.getMsgId());
        startActivity(intent);
    }
}
