/*
 * Binds to BestBeautifulLibImageService and, once connected, copies the list the service holds
 * under the "from" extra into ResourceForwardAdapter's static pageList. Only then does it commit
 * that fragment over the whole content area, starting at the "position" extra. The fragment and
 * its pages read the static list, so the list must be set before the commit.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.bestbeautiful.BestLibsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A best-libraries list full screen (ResourceForwardAdapter): the list BestBeautifulLibImageService holds under
 * the "from" extra, opened at the "position" extra.
 */
public class BestBeautifulLibImageActivity extends FragmentActivity {

    /**
     * Whether bindService succeeded; onDestroy unbinds only in that case.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Skips a finishing activity, and also a repeated connection or a recreated activity
            // whose fragment is already in place.
            if (isFinishing() || getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
                return;
            }
            List<Map<String, BestLibsInfo>> data = service instanceof BestBeautifulLibImageService.ServiceBinder
                    ? ((BestBeautifulLibImageService.ServiceBinder) service).getData(getIntent().getStringExtra("from"))
                    : null;
            // A missing list becomes an empty one, so the pager shows no pages instead of failing
            // on null.
            ResourceForwardAdapter.pageList = data != null ? data : new ArrayList<Map<String, BestLibsInfo>>();
            ResourceForwardAdapter pages = new ResourceForwardAdapter();
            Bundle args = new Bundle();
            args.putInt(ResourceForwardAdapter.ARG_POSITION, getIntent().getIntExtra("position", 0));
            pages.setArguments(args);
            // commitAllowingStateLoss is used because the connection may arrive after the activity
            // has saved its state.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, pages).commitAllowingStateLoss();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bound = bindService(new Intent(this, BestBeautifulLibImageService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
