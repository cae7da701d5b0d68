/*
 * Shows the group's files in a ListView backed by a list this fragment owns. load reads the files
 * from the local database off the main thread and swaps them into that list. A delete goes through
 * the chat file manager and then reloads the list from the database. The adapter is given this
 * fragment as its file-action listener only when the user is the owner.
 */
package com.elnoren.mobile.chat.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.mobile.chat.dao.MessageFileInfoDao;
import com.elnoren.mobile.chat.manager.ChatFileManager;
import com.gartetor.task.TaskCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The files sent in a group chat ("chatId"), newest as the database keeps them; the group's owner ("isOwner") may
 * delete one, which the server is told of first.
 */
public class ChatHistoryFileFragment extends Fragment implements MessageFileAdapter.FileActionListener {
    /**
     * The adapter reads this same list, so it is changed only on the main thread, right before
     * notifyDataSetChanged.
     */
    private final List<MessageFileInfo> files = new ArrayList<>();
    private MessageFileAdapter adapter;
    private String chatId;
    private boolean owner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the defaults apply: a null chatId and no owner rights.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        chatId = args.getString("chatId");
        owner = args.getBoolean("isOwner", false);
        ListView listView = new ListView(inflater.getContext());
        adapter = new MessageFileAdapter(files);
        if (owner) {
            adapter.setListener(this);
        }
        listView.setAdapter(adapter);
        load();
        return listView;
    }

    private void load() {
        new AsyncTask<Void, Void, List<MessageFileInfo>>() {
            @Override
            protected List<MessageFileInfo> doInBackground(Void... voids) {
                return MessageFileInfoDao.getInstance(getContext()).getByConversation(chatId);
            }

            @Override
            protected void onPostExecute(List<MessageFileInfo> result) {
                // The query may finish after the fragment is detached, and then neither the list
                // nor the adapter is updated.
                if (!isAdded()) {
                    return;
                }
                files.clear();
                // A null result leaves the list empty.
                if (result != null) {
                    files.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onFileDelete(MessageFileInfo file) {
        // The file is named by its message id. The callback reloads whatever the result, so the
        // list always shows the database as it stands after the call.
        ChatFileManager.getInstance(getContext()).deleteMessageFiles(chatId, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (isAdded()) {
                    load();
                }
            }
        }, file.getMsgId());
    }

    /**
     * Tapping a user does nothing on this page.
     */
    @Override
    public void onUserClick(String uid) {
    }
}
