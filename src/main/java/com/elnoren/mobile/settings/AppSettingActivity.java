package com.elnoren.mobile.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils2;

/**
 * The app's settings, opened from the "me" tab with the extra "args" (a Bundle holding
 * "myInviteCode"): the user's invite code, clearing the cache through ClearCacheService (its size
 * is shown once calculated), and logging out.
 */
public class AppSettingActivity extends BaseActivity {

    private TextView cacheView;
    private ClearCacheService.ClearCacheBinder cacheBinder;

    private final ClearCacheService.CacheListener cacheListener = new ClearCacheService.CacheListener() {
        @Override
        public void onPrepare() {
        }

        @Override
        public void onBusy() {
        }

        @Override
        public void onDataReady(ClearCacheData data) {
            cacheView.setText(getString(R.string.clear_cache) + " " + (data != null ? android.text.format.Formatter.formatFileSize(AppSettingActivity.this, data.getSystemSize()) : ""));
        }
    };

    private final ClearCacheService.ClearProgressListener clearListener = new ClearCacheService.ClearProgressListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFinish() {
            ToastUtils2.showToast(AppSettingActivity.this, R.string.clear_cache_success);
            if (cacheBinder != null) {
                cacheBinder.calculateSize();
            }
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheBinder = (ClearCacheService.ClearCacheBinder) service;
            cacheBinder.addCacheListener(cacheListener);
            cacheBinder.setProgressListener(clearListener);
            cacheBinder.calculateSize();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        String inviteCode = args != null ? args.getString("myInviteCode") : null;
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);

        TextView back = new TextView(this);
        back.setText(R.string.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        content.addView(back);

        if (!StringUtils3.isEmpty(inviteCode)) {
            TextView inviteView = new TextView(this);
            inviteView.setText(inviteCode);
            content.addView(inviteView);
        }

        cacheView = new TextView(this);
        cacheView.setText(R.string.clear_cache);
        cacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cacheBinder != null) {
                    cacheBinder.clearSystemCache();
                }
            }
        });
        content.addView(cacheView);

        if (!AccountManager.getInstance().isNotLoggedIn()) {
            TextView logoutView = new TextView(this);
            logoutView.setText(R.string.logout);
            logoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountManager.getInstance().logout();
                    finish();
                }
            });
            content.addView(logoutView);
        }
        setContentView(content);
        bindService(new Intent(this, ClearCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (cacheBinder != null) {
            cacheBinder.removeCacheListener(cacheListener);
            cacheBinder.setProgressListener(null);
        }
        unbindService(cacheConnection);
        super.onDestroy();
    }
}
