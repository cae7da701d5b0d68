/*
 * Loads one page of the current user's task messages on a background task and lists them by title.
 * load builds the request from the account's puid and the type extra, fetches it off the main
 * thread and passes the answer to onLoaded. onLoaded rebuilds two parallel lists: the row texts
 * the adapter shows and the task URLs opened on a tap. Both lists are indexed by the same row
 * position.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.common.utils.HttpUtils;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The homework and exam messages of the messages tab: the user's task messages of the "type" extra
 * (HomeworkListType.TYPE or TaskListType.TYPE), newest first, one page. A message opens its
 * dotaskurl in the web viewer.
 */
public class HomeworkListActivity extends AppCompatActivity {

    /**
     * The most messages requested; nothing asks for a further page, so at most 50 rows show.
     */
    static final int PAGE_SIZE = 50;

    private final List<String> titles = new ArrayList<>();
    private final List<String> taskUrls = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same index works here because onLoaded always adds to both lists together.
                openTask(taskUrls.get(position));
            }
        });
        setContentView(listView);
        // If the extra is missing, the list falls back to HomeworkListType.TYPE.
        load(getIntent().getIntExtra("type", HomeworkListType.TYPE));
    }

    private void load(int type) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The format arguments, in order, are an empty string, the puid, the type, the page size,
        // 0 and the sort order; where each lands depends on the FanyaUrls template.
        final String url = String.format(FanyaUrls.taskMsgUrl(), "", puid, type, PAGE_SIZE, 0, "desc");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return HttpUtils.httpGet(url, null);
            }

            @Override
            protected void onPostExecute(String response) {
                // Skips the update when the activity is already closing by the time the response
                // arrives.
                if (!isFinishing()) {
                    onLoaded(response);
                }
            }
        }.execute();
    }

    /**
     * The service answers {"data": [{"title", "coursename", "dotaskurl", ...}]}; anything else
     * leaves the list empty.
     */
    private void onLoaded(String response) {
        // Both lists are cleared first, so a reload never leaves stale rows and a null or
        // unparsable response shows an empty list.
        titles.clear();
        taskUrls.clear();
        try {
            JSONArray data = response == null ? null : new JSONObject(response).optJSONArray("data");
            // Entries that are not objects are skipped in both lists, which keeps titles and URLs
            // aligned.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject task = data.optJSONObject(i);
                if (task == null) {
                    continue;
                }
                String course = task.optString("coursename");
                // Example: title Quiz 1 with coursename Math shows as two lines, Quiz 1 then Math;
                // an empty coursename shows just Quiz 1.
                titles.add(TextUtils.isEmpty(course) ? task.optString("title")
                        : task.optString("title") + "\n" + course);
                taskUrls.add(task.optString("dotaskurl"));
            }
        } catch (Exception e) {
            // A parse error keeps the rows added before it, and the adapter is still notified
            // below.
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    private void openTask(String url) {
        // optString gives an empty string for a missing dotaskurl, so such rows do nothing when
        // tapped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
