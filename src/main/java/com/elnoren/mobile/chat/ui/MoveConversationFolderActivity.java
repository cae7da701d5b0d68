/*
 * Builds two lists in step, folder ids and their shown names, so a tapped position maps straight
 * to a folder id. The folder the conversations are in is left out, and a "/" entry for moving out
 * comes first only when they are in one. A tap rewrites each conversation's tag, stores it through
 * the folder manager, posts an update event, then returns the result and closes.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.event.ConversationUpdateEvent;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a conversation ("conversationInfo"), or those batch-edited ("listConversation"), into another folder or out
 * of its folder ("curFolderId" is the one it is in, "0" for none). The result holds the (first) conversation, its tag
 * naming the chosen folder, and "in" (true when it went into a folder).
 */
public class MoveConversationFolderActivity extends SwipeBackActivity {
    /**
     * Filled in onCreate and rewritten by move.
     */
    private final List<ConversationInfo> conversations = new ArrayList<>();
    /**
     * Index i here names the adapter's i-th entry; the two lists must grow together.
     */
    private final List<String> folderIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConversationInfo conversation = getIntent().getParcelableExtra("conversationInfo");
        List<ConversationInfo> batch = getIntent().getParcelableArrayListExtra("listConversation");
        // A single conversation wins when both extras are sent.
        if (conversation != null) {
            conversations.add(conversation);
        } else if (batch != null) {
            conversations.addAll(batch);
        }
        String current = getIntent().getStringExtra("curFolderId");
        // Nothing to move: closes without setting a result.
        if (conversations.isEmpty()) {
            finish();
            return;
        }
        List<String> names = new ArrayList<>();
        // For example, with current "f1" the list is "/" then every folder but f1; with null or
        // the no-folder id it is just the folders.
        if (current != null && !ConversationFolderManager.NO_FOLDER.equals(current)) {
            folderIds.add(ConversationFolderManager.NO_FOLDER);
            names.add("/");
        }
        ConversationFolderManager manager = ConversationFolderManager.getInstance(this);
        // Loaded before reading so the list reflects the stored folders.
        manager.loadFolders();
        for (ConversationFolder folder : manager.getFolders()) {
            if (!folder.getId().equals(current)) {
                folderIds.add(folder.getId());
                names.add(folder.getName());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                move(folderIds.get(position));
            }
        });
        setContentView(listView);
    }

    void move(String folderId) {
        boolean in = !ConversationFolderManager.NO_FOLDER.equals(folderId);
        for (ConversationInfo conversation : conversations) {
            // Leaving a folder clears the tag to null rather than storing the no-folder id.
            conversation.setTag(in ? folderId : null);
            ConversationFolderManager.getInstance(this).updateConversationFolder(conversation);
        }
        EventBus.getDefault().post(new ConversationUpdateEvent());
        Intent data = new Intent();
        // Only the first conversation is returned, even for a batch.
        data.putExtra("conversationInfo", conversations.get(0));
        data.putExtra("in", in);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
