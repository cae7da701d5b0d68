/*
 * Builds the best-libraries screen in code: a "mine" link, a ranking fragment and a two-column
 * grid, stacked vertically. It then binds to BestBeautifulLibImageService. Once connected, it
 * registers one update callback per key and asks PosterLoader for the first page of each list. A
 * loaded page goes to the binder through publishData, and the callbacks read the lists back from
 * the binder to refresh the ranking fragment or the grid. The binder is the only link between
 * loaded data and the views, so nothing loads before the connection, and onDestroy clears both
 * callbacks before unbinding.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BestLibsInfo;
import com.elnoren.library.app.FragmentLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The best-libraries page of the resource library: the ranking (ApiUrls2.superPostersUrl) in a gallery
 * (BookDownloadHelper) above the newest pictures (newPostersUrl) in a grid (BestLibsGridAdapter), both kept in
 * BestBeautifulLibImageService under "ranking" and "new" and shown whenever the service publishes them anew;
 * "mine" opens the user's own submissions (MyBestLibsFragment).
 */
public class BestBeatifulLibActivity extends FragmentActivity {

    /**
     * Each list uses the same key for its update callback, its publishData and its getData call,
     * so these strings must match across all three.
     */
    public static final String KEY_RANKING = "ranking";
    public static final String KEY_NEW = "new";

    /**
     * Backing list of the grid adapter; showNew replaces its contents in place rather than
     * swapping the list, because the adapter keeps this same instance.
     */
    private final ArrayList<Map<String, BestLibsInfo>> items = new ArrayList<>();
    private BestLibsGridAdapter adapter;
    /**
     * showRanking may be called before this fragment's view exists; in that case it only stores
     * the list, and its onCreateView shows it later.
     */
    private BookDownloadHelper ranking;
    /**
     * Null until the service connects and again after it disconnects; load and showNew check it
     * because their callbacks may run in either state.
     */
    private BestBeautifulLibImageService.ServiceBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to hand out its own ServiceBinder when bound.
            binder = (BestBeautifulLibImageService.ServiceBinder) service;
            // Both callbacks are registered before the two loads start, so they are in place by
            // the time either PosterLoader answer is published.
            binder.setUpdateCallback(KEY_RANKING, new BestBeautifulLibImageService.UpdateCallback() {
                @Override
                public void onUpdate() {
                    ranking.showRanking(binder.getData(KEY_RANKING));
                }
            });
            binder.setUpdateCallback(KEY_NEW, new BestBeautifulLibImageService.UpdateCallback() {
                @Override
                public void onUpdate() {
                    showNew();
                }
            });
            // Both lists start loading only here, once the binder exists to take the results.
            load(ApiUrls2.superPostersUrl, KEY_RANKING);
            load(ApiUrls2.newPostersUrl, KEY_NEW);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "mine" text sits on top; the ranking frame and the grid share the rest equally, each
        // with height 0 and weight 1.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView mine = new TextView(this);
        mine.setText(R.string.best_libs_mine);
        mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLauncher.startFragment(BestBeatifulLibActivity.this, MyBestLibsFragment.class, null);
            }
        });
        root.addView(mine);
        FrameLayout rankingFrame = new FrameLayout(this);
        // The frame gets R.id.fragment_container so that the replace below can find it by id.
        rankingFrame.setId(R.id.fragment_container);
        root.addView(rankingFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        GridView gridView = new GridView(this);
        gridView.setId(R.id.gridView);
        gridView.setNumColumns(2);
        adapter = new BestLibsGridAdapter(this, items);
        gridView.setAdapter(adapter);
        root.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        ranking = new BookDownloadHelper();
        // commitNow adds the fragment at once rather than on a later pass, so ranking is attached
        // before the service can connect.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ranking).commitNow();
        // BIND_AUTO_CREATE starts the service if it is not running; all data handling continues in
        // onServiceConnected.
        bindService(new Intent(this, BestBeautifulLibImageService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** The list's first page, published to the service under key (which shows it); a failed request leaves it as it was. */
    private void load(String url, final String key) {
        // String.format fills the URL's two arguments with page 1 and PAGE_SIZE (20).
        PosterLoader.load(String.format(url, 1, PosterLoader.PAGE_SIZE), new PosterLoader.Callback() {
            @Override
            public void onLoaded(List<Map<String, BestLibsInfo>> loaded) {
                // A null list means the request or the server's result failed, and a null binder
                // means the service went away meanwhile; either way nothing is published.
                if (loaded != null && binder != null) {
                    binder.publishData(key, loaded);
                }
            }
        });
    }

    /**
     * With no binder or no data the grid is emptied rather than left showing stale rows.
     */
    private void showNew() {
        List<Map<String, BestLibsInfo>> data = binder != null ? binder.getData(KEY_NEW) : null;
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Both callbacks are set to null before unbinding, so they are no longer registered once
        // this activity's views are gone.
        if (binder != null) {
            binder.setUpdateCallback(KEY_RANKING, null);
            binder.setUpdateCallback(KEY_NEW, null);
        }
        unbindService(connection);
        super.onDestroy();
    }
}
