/*
 * Shows one page of the current user's received likes in a ListView backed by ReplyMeAdapter.
 * onCreate builds the list and calls load. load fetches and parses on a new background thread,
 * then posts onLoaded to the UI thread. onLoaded replaces the list's contents on success or toasts
 * the server message otherwise. The praises list is shared with the adapter and is changed only on
 * the UI thread.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.ReplyMe;
import com.elnoren.mobile.group.ReplyMeAdapter;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * The likes the current user received (the "received likes" header of the reply list): one
 * page of like messages, shown as rows like the replies.
 */
public class PariseListActivity extends KeyboardAwareActivity {

    /** The group service's received-likes list (GET: puid, page, pageSize). */
    static final String PRAISE_LIST_URL = "http://group.example/apis/group/praiseMeList";

    /**
     * The adapter holds this same list, so it is changed only on the UI thread and followed by
     * notifyDataSetChanged.
     */
    private final List<ReplyMe> praises = new ArrayList<>();
    private ReplyMeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ReplyMeAdapter(this, praises);
        listView.setAdapter(adapter);
        setContentView(listView);
        load();
    }

    private void load() {
        // Always asks for the first page with up to 50 likes; later pages are never requested.
        final String url = PRAISE_LIST_URL + "?puid=" + AccountManager.getInstance().getCurrentAccount().getPuid()
                + "&page=1&pageSize=50";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread; only onLoaded goes back to it.
                final Result result = new LoaderHelper().load(getApplicationContext(), url);
                // The return value is not kept; onLoaded reads the list from result.getData() and
                // expects a ListData there.
                DataParser.parseList(getApplicationContext(), result, ReplyMe.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(result);
                    }
                });
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void onLoaded(Result result) {
        // The activity may have closed while the request ran, so the result is dropped.
        if (isFinishing()) {
            return;
        }
        // Success needs both status 1 and list data; any other result shows the message if there
        // is one, or does nothing.
        if (result.getStatus() == 1 && result.getData() instanceof ListData) {
            List<ReplyMe> list = ((ListData<ReplyMe>) result.getData()).getList();
            // Cleared first so a reload replaces the rows instead of appending; a null list leaves
            // the screen empty.
            praises.clear();
            if (list != null) {
                praises.addAll(list);
            }
            adapter.notifyDataSetChanged();
        } else if (result.getMessage() != null) {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
