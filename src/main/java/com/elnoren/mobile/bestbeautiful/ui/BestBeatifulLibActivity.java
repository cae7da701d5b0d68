package com.elnoren.mobile.bestbeautiful.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.GridView;

import com.elnoren.mobile.bestbeautiful.BestLibsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The best-libraries page of the resource library: the ranking's pictures in a grid
 * (BestLibsGridAdapter), read from BestBeautifulLibImageService under the key "ranking" and
 * refreshed whenever the service publishes that list anew.
 */
public class BestBeatifulLibActivity extends Activity {

    public static final String KEY_RANKING = "ranking";

    private final ArrayList<Map<String, BestLibsInfo>> items = new ArrayList<>();
    private BestLibsGridAdapter adapter;
    private BestBeautifulLibImageService.ServiceBinder binder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (BestBeautifulLibImageService.ServiceBinder) service;
            binder.setUpdateCallback(KEY_RANKING, new BestBeautifulLibImageService.UpdateCallback() {
                @Override
                public void onUpdate() {
                    showRanking();
                }
            });
            showRanking();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(2);
        adapter = new BestLibsGridAdapter(this, items);
        gridView.setAdapter(adapter);
        setContentView(gridView);
        bindService(new Intent(this, BestBeautifulLibImageService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void showRanking() {
        List<Map<String, BestLibsInfo>> data = binder != null ? binder.getData(KEY_RANKING) : null;
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (binder != null) {
            binder.setUpdateCallback(KEY_RANKING, null);
        }
        unbindService(connection);
        super.onDestroy();
    }
}
