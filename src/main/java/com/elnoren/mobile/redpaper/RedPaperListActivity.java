/*
 * Shows one page of rewards for a target as rows of "name  amount". onCreate reads the target from
 * the intent extras and loads up to PAGE_SIZE rewards of page 1 on a background thread through the
 * static load. It then posts the rows to the main thread to fill the adapter. ViewReward also
 * calls load, with a page size of 1, to read only the total count.
 */
package com.elnoren.mobile.redpaper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists who rewarded a target. Extras: "byUid", "byPuid", "category", "sid", "redPaperCount".
 */
public class RedPaperListActivity extends Activity {

    /**
     * Number of rows fetched for the single page this screen shows; only page 1 is ever requested.
     */
    public static final int PAGE_SIZE = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);

        Bundle extras = getIntent().getExtras();
        // Without extras, the request goes out with a null uid, a null sid and category 0.
        final String byUid = extras == null ? null : extras.getString("byUid");
        final int category = extras == null ? 0 : extras.getInt("category");
        final String sid = extras == null ? null : extras.getString("sid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ListData<RedPaper> list = load(RedPaperListActivity.this, byUid, category, sid, 1, PAGE_SIZE);
                if (list == null) {
                    return;
                }
                // Adapter changes must happen on the main thread, so the result is posted through
                // the main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while the request ran; in that case
                        // the update is skipped.
                        if (isFinishing()) {
                            return;
                        }
                        List<String> rows = new ArrayList<String>();
                        for (RedPaper paper : list.getList()) {
                            rows.add(paper.getName() + "  " + paper.getMoney());
                        }
                        adapter.clear();
                        adapter.addAll(rows);
                    }
                });
            }
        }).start();
    }

    /** One page of rewards of the target, or null when the request or its answer fails. Runs off the main thread. */
    @SuppressWarnings("unchecked")
    static ListData<RedPaper> load(Context context, String uid, int category, String sid, int page, int pageSize) {
        try {
            String json = NetworkUtils.getString(ApiUrls.getRewardListUrl(uid, category, sid, page, pageSize));
            // An empty or missing body counts as failure, as does any exception thrown below.
            if (json == null || json.length() == 0) {
                return null;
            }
            Result result = new Result();
            result.setRawData(json);
            DataParser.parseList(context, result, RedPaper.class);
            // A status other than 1 means the server or the parser reported an error, so no list
            // is returned.
            if (result.getStatus() != 1) {
                return null;
            }
            return (ListData<RedPaper>) result.getData();
        } catch (Exception e) {
            return null;
        }
    }
}
